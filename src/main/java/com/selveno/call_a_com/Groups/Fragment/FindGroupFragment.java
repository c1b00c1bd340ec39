package com.selveno.call_a_com.Groups.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.R;

public class FindGroupFragment extends Fragment implements AdapterView.OnItemClickListener{

    ListView lvGroupContacts;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find_group, container, false);
        ((DashboardActivity)getActivity()).setCurrentFragment(this);
        initViewComponent(view);
        return view;
    }

    private void initViewComponent(View view) {

        view.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
