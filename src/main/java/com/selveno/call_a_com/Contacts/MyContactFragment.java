/*
 * Shows which of the phone's contacts are app users. Each time the view is created it posts the
 * current user's id and the stored contact snapshot to the contact-sync endpoint. It then fills a
 * list that it shares with MyContactAdapter from the response's existing-user array. The
 * RecyclerView is wired to the empty list before the request leaves, so rows appear only once the
 * callback refreshes the adapter on the UI thread.
 */
package com.selveno.call_a_com.Contacts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.APIs;
import com.selveno.call_a_com.Utils.Constants;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.apiUtils.OnTaskCompleted;
import com.selveno.call_a_com.apiUtils.PostAsynchTask;
import com.selveno.call_a_com.bean.UserBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The phone's contacts that use the app: the snapshot MainFragment stored under
 * contactJsonArray, matched by the server's syncContactList.
 */
public class MyContactFragment extends Fragment {

    /**
     * Owned by this fragment and handed by reference to the adapter, so the callback must change
     * it in place (clear and add) rather than assign a new list.
     */
    private final List<UserBean> userBeanList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_contact, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewContacts);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        final MyContactAdapter adapter = new MyContactAdapter(getActivity(), userBeanList);
        recyclerView.setAdapter(adapter);

        HashMap<String, String> params = new HashMap<>();
        params.put(Constants.USERID, SharedPreferenceUtil.getString("id", ""));
        // Falls back to "[]" when no snapshot is stored yet, so the server receives an empty
        // contact list instead of a missing field.
        params.put(Constants.CONTACTS, SharedPreferenceUtil.getString(Constants.CONTACTSJSONARRAY, "[]"));
        new PostAsynchTask(params, APIs.CONTACT_SYNC_URL, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    // A failed request yields "", which makes this constructor throw and lands in
                    // the catch, leaving the list unchanged.
                    JSONObject jsonObject = new JSONObject(response);
                    // A status other than "success", compared ignoring case, leaves the rows
                    // already shown as they are.
                    if (!jsonObject.getString("status").equalsIgnoreCase("success")) return;
                    JSONArray existUsers = jsonObject.getJSONObject("result").getJSONArray(Constants.EXIST_USER);
                    // Cleared first so a later response replaces the rows instead of appending
                    // duplicates.
                    userBeanList.clear();
                    for (int i = 0; i < existUsers.length(); i++) {
                        JSONObject user = existUsers.getJSONObject(i);
                        UserBean userBean = new UserBean();
                        // If any of these five keys is missing, getString throws and ends the
                        // loop; users added before it stay in the list, but the adapter is not
                        // notified.
                        userBean.setUserIid(user.getString("id"));
                        userBean.setName(user.getString("name"));
                        userBean.setEmail(user.getString("email"));
                        userBean.setProfileUrl(user.getString("profileUrl"));
                        userBean.setStatus(user.getString("status"));
                        userBeanList.add(userBean);
                    }
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
        return view;
    }
}
