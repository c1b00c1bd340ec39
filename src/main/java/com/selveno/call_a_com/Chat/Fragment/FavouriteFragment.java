/*
 * Shows a list of favourite users that the server returns for the user id stored in shared
 * preferences under "id". onCreateView inflates the layout and registers the fragment with the
 * host DashboardActivity. It then wires the back icon and the RecyclerView before starting the
 * request, because the response callback needs the list and the RecyclerView to exist already. The
 * request runs asynchronously, and only its callback fills favoriteBeanList and attaches an
 * adapter. Without a connection, a dialog is shown and no request is sent.
 */
package com.selveno.call_a_com.Chat.Fragment;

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

import com.selveno.call_a_com.Chat.Adapters.FavoriteListAdapter;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.apiUtils.OnTaskCompleted;
import com.selveno.call_a_com.apiUtils.PostAsynchTask;
import com.selveno.call_a_com.bean.UserBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uselibrary.info.com.mylibrary.utils.Utils;

public class FavouriteFragment extends Fragment implements AdapterView.OnItemClickListener {
    private Context context;
    private View rootView;
    private RecyclerView rvFavorite;
    /**
     * Created once per view creation and cleared before each refill, so calling the request again
     * replaces rows rather than appending duplicates.
     */
    private List<UserBean> favoriteBeanList;
    private FavoriteListAdapter favoriteListAdapter;
    private ImageView iv_back;


    public FavouriteFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_favorite, container, false);
        ((DashboardActivity) getActivity()).setCurrentFragment(this);
        context = getActivity();
        // Must be set before the request starts, since the response callback clears and adds to
        // this list.
        favoriteBeanList = new ArrayList<>();
        initializeView(rootView);
        initializeRecyclerview(rootView);
        // Runs last so that rvFavorite is already found when the response arrives and sets its
        // adapter.
        setRequestForGettingFavoriteList();

        Log.e("onCreateView", "called favorite group fragment createview");
        return rootView;
    }

    private void initializeView(View rootView) {


        iv_back = rootView.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon delegates to the activity's own back handling instead of popping
                // the fragment directly.
                getActivity().onBackPressed();
            }
        });
    }

    private void initializeRecyclerview(View rootView) {
        rvFavorite = rootView.findViewById(R.id.rvFavorite);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvFavorite.setLayoutManager(linearLayoutManager);
        rvFavorite.setItemAnimator(new DefaultItemAnimator());


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }


    /**
     * Shows a progress dialog, posts the user id, and rebuilds the list from the "result" array
     * when "status" equals "success" in any letter case. Otherwise the server's "message" is shown
     * as a toast.
     */
    public void setRequestForGettingFavoriteList() {
        if (Utils.isOnline(context)) {
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();

            HashMap<String, String> stringStringHashMap = new HashMap<>();
            // If no id is stored, an empty userId is sent.
            stringStringHashMap.put("userId", SharedPreferenceUtil.getString("id", ""));

            new PostAsynchTask(stringStringHashMap, "http://server.example/rest-api/v1/user/favouriteUserList", new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        // The dialog is dismissed before any parsing, so a malformed response
                        // still closes it even though the JSONException is only logged.
                        progressDialog.dismiss();
                        JSONObject jsonObject = new JSONObject(response);
                        String status = jsonObject.getString("status");
                        if (status.equalsIgnoreCase("success")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            int k = 0;
                            if (favoriteBeanList.size() > 0) {
                                favoriteBeanList.clear();
                            }
                            while (k < jsonArray.length()) {
                                UserBean userBean = new UserBean();
                                JSONObject dataObj = jsonArray.getJSONObject(k);

                                // "id", "name" and "status" are required. A missing one throws
                                // JSONException, which ends the loop and skips attaching the
                                // adapter.
                                userBean.setUserIid(dataObj.getString("id"));
                                userBean.setName(dataObj.getString("name"));

                                // Optional keys are read only when present; otherwise the bean
                                // keeps whatever default it starts with.
                                if (dataObj.has("isEdited")) {
                                    userBean.setEdited(dataObj.getBoolean("isEdited"));
                                }

                                if (dataObj.has("profile")) {
                                    userBean.setProfile(dataObj.getString("profile"));
                                }

                                if (dataObj.has("profileUrl")) {
                                    userBean.setProfileUrl(dataObj.getString("profileUrl"));
                                }
                                userBean.setStatus(dataObj.getString("status"));
                                if (dataObj.has("countryCode")) {
                                    userBean.setCountryCode(dataObj.getString("countryCode"));
                                }
                                if (dataObj.has("mobile")) {
                                    userBean.setMobile(dataObj.getString("mobile"));
                                }

                                favoriteBeanList.add(userBean);
                                k++;
                            }

                            // A new adapter is attached on every successful response, wrapping the
                            // same list instance.
                            favoriteListAdapter = new FavoriteListAdapter(context, favoriteBeanList);
                            rvFavorite.setAdapter(favoriteListAdapter);
                            favoriteListAdapter.notifyDataSetChanged();

                        } else {
                            Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }).execute();
        } else {
            UtilsApp.showconnectiondialog(context, getString(R.string.text_message), getString(R.string.error_connection));
        }

    }
}
