/*
 * Shows the current user's favourite groups. onCreateView registers with DashboardActivity, binds
 * the back button and the RecyclerView, then posts userId to the favourite group list endpoint
 * through PostAsynchTask. The completion callback dismisses the progress dialog, rebuilds
 * favoriteBeanList from the "result" array and installs a fresh FavoriteGroupListAdapter; a
 * non-success reply shows the server message. initializeRecyclerview must run before the request
 * so that rvFavorite exists when the callback sets the adapter.
 */
package com.selveno.call_a_com.Groups.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.Groups.Adapters.FavoriteGroupListAdapter;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.apiUtils.OnTaskCompleted;
import com.selveno.call_a_com.apiUtils.PostAsynchTask;
import com.selveno.call_a_com.bean.GroupInfoBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uselibrary.info.com.mylibrary.utils.Utils;

public class FavoriteGroupFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Reused across requests and cleared on each successful reply, so the adapter always shows the
     * latest list.
     */
    private List<GroupInfoBean> favoriteBeanList;
    private Context context;
    private FavoriteGroupListAdapter favoriteListAdapter;
    private RecyclerView rvFavorite;
    private View rootView;
    private ImageView iv_back;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        ((DashboardActivity)getActivity()).setCurrentFragment(this);
        context = getActivity();
        // Created before the request so the callback can fill it.
        favoriteBeanList = new ArrayList<>();
        initializeView(rootView);
        initializeRecyclerview(rootView);
        setRequestForGettingFavoriteList();

        Log.e("onCreateView","called favorite fragment createview");
        return rootView;
    }


    private void initializeView(View view) {

        iv_back = (ImageView) view.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
    }

    private void initializeRecyclerview(View view) {
        rvFavorite = (RecyclerView) view.findViewById(R.id.rvFavorite);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvFavorite.setLayoutManager(mLayoutManager);
        rvFavorite.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Public, so it can be called again to refresh the list. When offline it shows a connection
     * dialog and sends nothing.
     */
    public void setRequestForGettingFavoriteList() {

        if (!Utils.isOnline(context)) {
            UtilsApp.showconnectiondialog(context, getString(R.string.text_message), getString(R.string.error_connection));
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("userId", SharedPreferenceUtil.getString("id", ""));
        // The form map carries only userId; the callback runs when PostAsynchTask completes.
        new PostAsynchTask(map, "https://comapp.example/rest-api/v1/user/favouriteGroupList", new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    // Dismissed first, so the dialog closes even if the response fails to parse.
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("result");
                        // Clearing before refilling keeps repeated refreshes from duplicating
                        // groups.
                        if (favoriteBeanList.size() > 0) {
                            favoriteBeanList.clear();
                        }
                        // Each entry needs adminId, id, groupName, groupPhoto and type; a missing
                        // key throws and stops the loop, and no adapter is set for that reply.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject groupObject = jsonArray.getJSONObject(i);
                            GroupInfoBean favoriteGroup = new GroupInfoBean();
                            favoriteGroup.setAdminId(groupObject.getString("adminId"));
                            favoriteGroup.setUserIid(groupObject.getString("id"));
                            favoriteGroup.setGroupName(groupObject.getString("groupName"));
                            favoriteGroup.setGroupPhoto(groupObject.getString("groupPhoto"));
                            favoriteGroup.setType(groupObject.getString("type"));
                            favoriteBeanList.add(favoriteGroup);

                        }
                        // A new adapter wraps the refilled list each time, replacing the previous
                        // one on the RecyclerView.
                        favoriteListAdapter=new FavoriteGroupListAdapter(context,favoriteBeanList);
                        rvFavorite.setAdapter(favoriteListAdapter);
                        favoriteListAdapter.notifyDataSetChanged();
                    } else {
                        // getString throws if "message" is absent; the catch below then only logs
                        // it.
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();

    }

}
