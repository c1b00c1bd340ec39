/*
 * Lists the names of group chats. initViewComponent binds the back button, backs a
 * GroupCirculateListAdapter with an empty name list, and emits APIs.GET_ALL_GROUP_CHAT with userId
 * over the application's shared socket. The acknowledgement moves to the UI thread, appends each
 * entry's groupInfo.groupName and notifies the adapter. List item clicks go to onItemClick.
 */
package com.selveno.call_a_com.Groups.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Adapters.GroupCirculateListAdapter;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.APIs;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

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

        lvGroupContacts = (ListView) view.findViewById(R.id.lvGroupContacts);
        // Final so the acknowledgement closure can append to it; the adapter wraps this same list,
        // so notifying it is enough to show new names.
        final ArrayList<String> groupNames = new ArrayList<>();
        final GroupCirculateListAdapter adapter = new GroupCirculateListAdapter(getActivity(), R.layout.layout_circulate_item, groupNames);
        lvGroupContacts.setAdapter(adapter);
        lvGroupContacts.setOnItemClickListener(this);
        JSONObject params = new JSONObject();
        try {
            params.put("userId", SharedPreferenceUtil.getString("id", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply arrives off the main thread, so the list is changed only inside runOnUiThread.
        EggApplication.getInstance().getSocket().emit(APIs.GET_ALL_GROUP_CHAT, params, new Ack() {
            @Override
            public void call(final Object... args) {
                // A reply arriving after the fragment is detached is dropped.
                if (getActivity() == null) return;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If any entry lacks groupInfo or groupName, the loop stops; names
                            // added before it stay in the list, but notifyDataSetChanged is
                            // skipped.
                            JSONArray groups = ((JSONObject) args[0]).getJSONArray("result");
                            for (int i = 0; i < groups.length(); i++) {
                                groupNames.add(groups.getJSONObject(i).getJSONObject("groupInfo").getString("groupName"));
                            }
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
