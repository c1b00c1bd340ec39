/*
 * Shows the signed-in user's group chats in one RecyclerView, fetched over a socket.io connection,
 * and can switch that same view to group search results. getGroupChatUserData emits
 * "getAllGroupChat" with the stored user id. Its Ack callback moves to the UI thread, rebuilds
 * groupChatList from the JSON reply and installs a new GroupListAdapter. searchGroupChatUserData
 * works the same way with "searchChatGroup", filling searchGroupList and installing a
 * GroupSearchListAdapter, so whichever successful reply is handled last decides what the list
 * shows. Fetches are started by page visibility, by shared-preference flags checked in
 * onCreateView and onResume, and by NotificationEvent posts received while registered on the
 * EventBus between onResume and onPause.
 */
package com.selveno.call_a_com.Groups.Fragment;

import android.app.Activity;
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

import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Adapters.GroupListAdapter;
import com.selveno.call_a_com.Groups.Adapters.GroupSearchListAdapter;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.bean.GroupInfoBean;
import com.selveno.call_a_com.bean.MembersBean;
import com.selveno.call_a_com.bean.SeachGroupBean;
import com.selveno.call_a_com.eventbusclass.NotificationEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupFragment extends Fragment {

    private RecyclerView rvGroup;
    private View rootView;
    private Context context;
    /**
     * Replaced by a new instance after each successful list fetch and null until the first one,
     * which is why the JSONException handler checks it before notifying.
     */
    public GroupListAdapter adapter;
    public GroupSearchListAdapter searchGroupAdapter;
    public  List<GroupInfoBean> groupChatList;
    private List<GroupInfoBean> tempSignleChatList;
    /**
     * Reused as the group being built by the fetch loop; every iteration assigns a new object, so
     * each entry in groupChatList is a distinct bean.
     */
    private GroupInfoBean groupInfoBean;
    /**
     * Set by getInstant when null and overwritten with this in onCreateView, so it refers to the
     * last instance whose view was created, not necessarily the one getInstant made.
     */
    public static GroupFragment groupFragment;
    /**
     * Every member parsed by each fetch is appended here; it is only recreated in onCreateView, so
     * it grows across refreshes of the same view.
     */
    private List<MembersBean> membersBeanList;
    private List<SeachGroupBean> searchGroupList;

    /**
     * Lazily creates the shared instance on first call and returns the stored one afterwards.
     */
    public static GroupFragment getInstant()
    {
        if(groupFragment == null)
        {
            groupFragment = new GroupFragment();
        }
        return groupFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView         =       inflater.inflate(R.layout.fragment_group, container, false);
        // The hosting Activity; it stays null until the view is created, and setMenuVisibility
        // relies on that to skip fetches before then.
        context          =       getActivity();
        groupFragment    =       this;
        setUserVisibleHint(false);
        // The lists are created before any fetch can start, since the Ack callbacks write into
        // them.
        groupChatList        =       new ArrayList<>();
        tempSignleChatList = new ArrayList<>();
        searchGroupList = new ArrayList<>();
        initializeView(rootView);
        // Must exist before the fetch just below, whose callback appends members to it.
        membersBeanList = new ArrayList<>();
        // Returning from a group chat sets this flag. Clearing it here, before onResume runs,
        // keeps the onResume check from fetching the list a second time in the same pass. A page
        // made visible before its view existed fetches the list here too.
        if(isMenuVisible() || SharedPreferenceUtil.getBoolean("isbackpressFromChatDetail_for_group",false)){
            getGroupChatUserData();
            SharedPreferenceUtil.putValue("isbackpressFromChatDetail_for_group",false);
            SharedPreferenceUtil.save();
        }
        return rootView;
    }

    private void initializeView(View rootView) {
        rvGroup    =   (RecyclerView) rootView.findViewById(R.id.rvGroup);
        // Default LinearLayoutManager lays the groups out as a vertical list.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvGroup.setLayoutManager(mLayoutManager);
        rvGroup.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Refreshes the group list each time this page's menu becomes visible, for example when its
     * tab is selected. The pager may do so before the page is added and its view created; then
     * onCreateView fetches the list.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);
        // A null context means onCreateView has not run yet, so there is no RecyclerView to fill
        // and no context for the online check.
        if (isVisibleToUser && context != null) {
            getGroupChatUserData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // group_created triggers one refetch and is cleared right after. The back-press flag is
        // cleared only in onCreateView, so while it stays set, each onResume fetches again.
        if(SharedPreferenceUtil.getBoolean("group_created",false) || SharedPreferenceUtil.getBoolean("isbackpressFromChatDetail_for_group",false)){
            getGroupChatUserData();
            if(SharedPreferenceUtil.getBoolean("group_created",false)) {
                SharedPreferenceUtil.putValue("group_created", false);
                SharedPreferenceUtil.save();
            }
        }
        if(!EventBus.getDefault().isRegistered(context))
            EventBus.getDefault().register(this);
    }

    /**
     * greenrobot EventBus 2 delivers to public methods named onEvent by parameter type; any
     * NotificationEvent posted while registered causes a full refetch of the group list.
     */
    public void onEvent(NotificationEvent event){
        Log.e("GroupChatFragment","OnEvent");
        getGroupChatUserData();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so events are handled only while the fragment
        // is resumed.
        EventBus.getDefault().unregister(this);
    }

    public void getGroupChatUserData() {
        // When offline, no request is sent and only a connection dialog is shown.
        if(UtilsApp.isOnline(context)) {
            JSONObject params = new JSONObject();
            try {
                // The user id stored in preferences is sent as is; an empty string when none is
                // stored.
                params.put("userId", SharedPreferenceUtil.getString("id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                // The Ack runs on the socket's thread when the server replies. A socket that is
                // not connected throws from emit, and the catch below shows a server-unreachable
                // dialog.
                EggApplication.getInstance().getSocket().emit("getAllGroupChat", params, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        // Read once, so the same Activity both passes the null check and runs the
                        // UI update; a reply arriving after the fragment is detached is dropped.
                        final Activity activity = getActivity();
                        if (activity == null) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first Ack argument is taken to be the JSON reply; it is
                                // reparsed from its text into a separate object before reading.
                                JSONObject response = (JSONObject) args[0];
                                Log.e("GroupChatFragment", "GET_GROUP_CHAT_USER_ALLDATA run: " + response.toString());
                                try {
                                    JSONObject responseObject = new JSONObject(response.toString());
                                    String status = responseObject.getString("status");
                                    // Any status other than success, compared ignoring case,
                                    // leaves the list and adapter as they were.
                                    if (status.equalsIgnoreCase("success")) {

                                        // Emptied in place, so the groupChatList field keeps
                                        // pointing at the same list object that the new adapter
                                        // receives.
                                        if (groupChatList.size() > 0) {
                                            groupChatList.clear();
                                        }

                                        // A required key missing anywhere throws JSONException.
                                        // The loop then stops, groupChatList keeps only the groups
                                        // parsed so far, and the adapter is not replaced but told
                                        // of the change.
                                        JSONArray jsonArray = responseObject.getJSONArray("result");
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            groupInfoBean   =   new GroupInfoBean();
                                            JSONObject resultObj = jsonArray.getJSONObject(i);
                                            // Members are read before groupInfo. Each one passes
                                            // through groupInfoBean.membersBean, which after the
                                            // loop holds the last member; three members leave the
                                            // third there and three entries in the group's own
                                            // list.
                                            JSONArray memberArray = resultObj.getJSONArray("members");
                                            for (int j = 0; j <memberArray.length() ; j++) {
                                                groupInfoBean.membersBean           =   new MembersBean();
                                                JSONObject memberObj                =   memberArray.getJSONObject(j);
                                                groupInfoBean.membersBean.setUserIid(memberObj.getString("id"));
                                                // profile and profileUrl are optional; id, name and
                                                // isAdmin are required and throw when absent.
                                                if(memberObj.has("profile"))
                                                    groupInfoBean.membersBean.setProfile(memberObj.getString("profile"));
                                                if(memberObj.has("profileUrl"))
                                                    groupInfoBean.membersBean.setProfileUrl(memberObj.getString("profileUrl"));
                                                groupInfoBean.membersBean.setName(memberObj.getString("name"));
                                                groupInfoBean.membersBean.setIsAdmin(memberObj.getString("isAdmin"));
                                                membersBeanList.add(groupInfoBean.membersBean);
                                                groupInfoBean.membersBeanList.add(groupInfoBean.membersBean);
                                                Log.e("GroupFragment","Size of MemberList ::"+groupInfoBean.membersBeanList.get(j).getUserIid());
                                            }
                                            JSONObject groupObj = resultObj.getJSONObject("groupInfo");
                                            groupInfoBean.setAdminId(groupObj.getString("adminId"));
                                            groupInfoBean.setGroupName(groupObj.getString("groupName"));
                                            groupInfoBean.setGroupPhoto(groupObj.getString("groupPhoto"));
                                            if(groupObj.has("name"))
                                                groupInfoBean.setName(groupObj.getString("name"));
                                            groupInfoBean.setType(groupObj.getString("type"));
                                            groupInfoBean.setUserIid(groupObj.getString("id"));
                                            // Read with getInt, so a value that is not numeric
                                            // throws JSONException and ends parsing.
                                            groupInfoBean.setUnReadMessage(groupObj.getInt("unReadMessage"));
                                            if(groupObj.has("isEdited"))
                                                groupInfoBean.setEdited(groupObj.getBoolean("isEdited"));
                                            groupInfoBean.setIsGroupFavourited(groupObj.getString("isGroupFavourited"));
                                            // chat is optional; a group without one keeps its
                                            // groupChatBean unfilled, and inside chat only timeAgo
                                            // and postType may be absent.
                                            if(resultObj.has("chat")){
                                                JSONObject chatObj = resultObj.getJSONObject("chat");
                                                groupInfoBean.groupChatBean.setMessage(chatObj.getString("message"));
                                                groupInfoBean.groupChatBean.setCreatedAt(chatObj.getString("createdAt"));
                                                groupInfoBean.groupChatBean.setChatId(chatObj.getString("chatId"));
                                                if(chatObj.has("timeAgo"))
                                                    groupInfoBean.groupChatBean.setTimeAgo(chatObj.getString("timeAgo"));
                                                if(chatObj.has("postType"))
                                                    groupInfoBean.groupChatBean.setPostType(chatObj.getString("postType"));
                                            }
                                            groupChatList.add(groupInfoBean);
                                        }
                                        Log.e("GroupFragment","Size of Group ::"+groupChatList.size());
                                        // A new adapter over the rebuilt list replaces whatever
                                        // the RecyclerView showed, including search results.
                                        adapter = new GroupListAdapter(context, groupChatList);
                                        rvGroup.setAdapter(adapter);
                                        adapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                    // After partial parsing, the existing adapter is only told its
                                    // data changed.
                                    if (adapter != null)
                                        adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                });
            } catch (WebsocketNotConnectedException webSocExp) {
                webSocExp.printStackTrace();
                // Uses context, so this path needs onCreateView to have run.
                UtilsApp.showconnectiondialog(context, context.getString(R.string.server_not_reachable), context.getResources().getString(R.string.error_connection));
            }
        }
        else {
            // getString here goes through the fragment and needs it attached to an Activity.
            UtilsApp.showconnectiondialog(context, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    /**
     * Sends a group search for the stored user and shows the matches in place of the group list,
     * with the same online check, reply handling and error dialogs as getGroupChatUserData.
     */
    public void searchGroupChatUserData(String searchWords) {
        if(UtilsApp.isOnline(context)) {
            JSONObject params = new JSONObject();
            try {
                params.put("userId", SharedPreferenceUtil.getString("id", ""));
                // searchWords is sent unchanged, whether empty or null.
                params.put("search", searchWords);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                EggApplication.getInstance().getSocket().emit("searchChatGroup", params, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        // Replies arriving after the fragment is detached are ignored.
                        if (getActivity() == null) {
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                JSONObject response = (JSONObject) args[0];
                                Log.e("GroupChatFragment", "SEARCH_CHAT_GROUP run: " + response.toString());
                                try {
                                    JSONObject responseObject = new JSONObject(response.toString());
                                    String status = responseObject.getString("status");
                                    if (status.equalsIgnoreCase("success")) {

                                        // Earlier results are dropped only when a new reply
                                        // succeeds.
                                        if (searchGroupList.size() > 0) {
                                            searchGroupList.clear();
                                        }

                                        JSONArray jsonArray = responseObject.getJSONArray("result");
                                        // Every result needs all six keys; one missing throws, the
                                        // catch below only logs, and the view keeps its previous
                                        // adapter while searchGroupList holds the results parsed
                                        // so far.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            SeachGroupBean seachGroupBean = new SeachGroupBean();
                                            JSONObject resultObj = jsonArray.getJSONObject(i);
                                            seachGroupBean.setUserId(resultObj.getString("id"));
                                            seachGroupBean.setType(resultObj.getString("type"));
                                            seachGroupBean.setGroupName(resultObj.getString("groupName"));
                                            seachGroupBean.setGroupPhoto(resultObj.getString("groupPhoto"));
                                            seachGroupBean.setGroupType(resultObj.getString("groupType"));
                                            seachGroupBean.setIsMember(resultObj.getString("isMember"));
                                            searchGroupList.add(seachGroupBean);
                                        }
                                        // Switches the RecyclerView to search results; the next
                                        // successful getGroupChatUserData switches it back to the
                                        // group list.
                                        searchGroupAdapter = new GroupSearchListAdapter(context, searchGroupList);
                                        rvGroup.setAdapter(searchGroupAdapter);
                                        searchGroupAdapter.notifyDataSetChanged();
                                    }
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } catch (WebsocketNotConnectedException webSocExp) {
                webSocExp.printStackTrace();
                // Same server-unreachable dialog as the group list fetch.
                UtilsApp.showconnectiondialog(context, context.getString(R.string.server_not_reachable), context.getResources().getString(R.string.error_connection));
            }
        }
        else {
            UtilsApp.showconnectiondialog(context, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }
}
