/*
 * Shows the details of one broadcast list: a collapsing toolbar with its title and image, an
 * editable name and the list of recipients. onCreateView reads the member list and broadcast id
 * from the fragment arguments, wires the views in init, fills the header in setData and then asks
 * the server for the members over the shared socket. When the server replies, the member list is
 * rebuilt and each member is saved locally. setDeleteGroupButton then decides from the admin flag
 * whether the current user may add members, and that choice sets up the adapter. Renaming goes
 * through sendRequestToEditProfileAndName, which is reached from the edit dialog or the name
 * field's Done key.
 */
package com.selveno.call_a_com.Groups.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;
import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Adapters.GroupInfoAdapter;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.base.BaseFragment;
import com.selveno.call_a_com.bean.MembersBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BroadCastInfoFragment extends BaseFragment {

    View rootView;
    GroupInfoAdapter mAdapter;
    RecyclerView recyclerViewGroupInfo;
    private ImageView imgGroupInfo, imgToolbarBack, imgViewEditProfile;
    private EditText edGroupName;
    private TextView tvAddGroupMembers, tvGroupMemberCount;
    private Context mContext;
    /**
     * Holds the value of the "broadcastId" argument. The member query and every rename request
     * send it as the broadcast id.
     */
    private String groupId = "";
    /**
     * Holds the id of the last member flagged as admin in the latest member reply. It keeps its
     * previous value until a member reply has been handled.
     */
    private String adminUserId = "";
    /**
     * This request object is reused by every member fetch; each call puts the same two keys again
     * and overwrites them.
     */
    private JSONObject jsonObject = new JSONObject();
    /**
     * Comes from the arguments and is cleared and refilled in place by the member reply, so it
     * must be non-null and support clear and add.
     */
    private List<MembersBean> membersBeanList;
    private List<MembersBean> tempMembersBeanList;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    String groupName = "";
    private String result = "";
    private String strBase64Encoded = "";
    /**
     * Set only in onCreateOptionsMenu, so onPrepareOptionsMenu skips its work until the menu has
     * been created once.
     */
    private Menu collapseMenu;
    /**
     * Starts true; the offset listener rewrites it, and onPrepareOptionsMenu reads it.
     */
    private boolean appBarExpanded = true;
    private AppBarLayout appBarLayout;
    String strGroupImage = "";
    String broadcastId = "";
    boolean isimage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated with attachToRoot false, because the fragment manager attaches the
        // returned view itself.
        rootView = inflater.inflate(R.layout.layout_group_info_collapse, container, false);
        mContext = getActivity();
        ((DashboardActivity) getActivity()).setCurrentFragment(this);
        // This is an unchecked cast of the serialized argument. The later member reply calls size
        // and clear on this list, so the argument must be present.
        membersBeanList = (List<MembersBean>) getArguments().getSerializable("members_bean");
        groupId = getArguments().getString("broadcastId");
        tempMembersBeanList = new ArrayList<>();
        // init has to run before setData and before the member fetch, because both of them use the
        // views it looks up.
        init();
        toolbar = (Toolbar) rootView.findViewById(R.id.anim_toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) rootView.findViewById(R.id.appbar);
        ((AppCompatActivity) getContext()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getContext()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        imgToolbarBack = (ImageView) rootView.findViewById(R.id.imgToolbarBack);
        // setData needs collapsingToolbar, so it has to run after that view is found above.
        setData();
        getGroupMembersListForGroup();
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back leaves this screen by popping the fragment back stack.
                getFragmentManager().popBackStack();
            }
        });

        BitmapFactory.decodeResource(getResources(),
                R.drawable.new_image_broadcast);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        } else {
        }

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

                // Offsets beyond 200 px count as collapsed. The menu is rebuilt when that state
                // changes so onPrepareOptionsMenu can follow it; a rebuild lays the bar out, which
                // reports the offset again, so rebuilding on every report never ends.
                boolean wasExpanded = appBarExpanded;
                // For example, an offset of -250 has an absolute value of 250, which is over 200,
                // so the bar counts as collapsed; an offset of -150 counts as expanded.
                if (Math.abs(verticalOffset) > 200) {
                    appBarExpanded = false;
                } else {
                    appBarExpanded = true;
                }
                if (appBarExpanded != wasExpanded) {
                    ((AppCompatActivity) mContext).invalidateOptionsMenu();
                }
            }
        });
        return rootView;
    }

    /**
     * Opens a full-screen dialog with the current name filled in. Submit is allowed only when the
     * device is online and the text is not empty; it closes the dialog and sends the rename for
     * groupId. A name made only of spaces still passes the emptiness check.
     */
    public void editGroupNameDialog() {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_edit_group_name);
        final EditText edtUserName = (EditText) dialog.findViewById(R.id.edtUserName);
        TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        TextView tvSubmit = (TextView) dialog.findViewById(R.id.tvSubmit);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        edtUserName.setText("" + groupName);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsApp.isOnline(mContext)) {
                    if (!edtUserName.getText().toString().equalsIgnoreCase("")) {
                        dialog.dismiss();
                        sendRequestToEditProfileAndName(groupId, edtUserName.getText().toString());
                    } else {
                        Toast.makeText(mContext, mContext.getResources().getString(R.string.broadcast_name_error),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
                }
            }
        });
        dialog.show();
    }

    /**
     * Adds an "Add" item with an icon to the stored menu when the bar is collapsed. It also adds
     * one whenever the menu does not hold exactly one item, whatever the bar's state.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (collapseMenu != null
                && (!appBarExpanded || collapseMenu.size() != 1)) {
            collapseMenu.add("Add")
                    .setIcon(R.drawable.ic_add_32dp);
        }
    }

    /**
     * Inflates the main menu and keeps a reference to it, so later calls of onPrepareOptionsMenu
     * can add to it.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_main, menu);
        collapseMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home item and the settings item both show the same toast.
        switch (id) {
            case android.R.id.home:
                Toast.makeText(mContext, "Setting menu clicked!", Toast.LENGTH_SHORT)
                        .show();
                break;
            case R.id.action_settings:
                Toast.makeText(mContext, "Setting menu clicked!", Toast.LENGTH_SHORT)
                        .show();
                break;
        }

        if (item.getTitle() == "Add") {
            Toast.makeText(mContext, "Add menu clicked!", Toast.LENGTH_SHORT)
                    .show();
        }

        // The superclass result is always returned, so the toasts above never mark an item as
        // handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * The members are fetched again when the "is_group_member_added" preference is true. This
     * method reads the flag but never resets it, so while it stays true every resume fetches
     * again.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (SharedPreferenceUtil.getBoolean("is_group_member_added", false)) {
            getGroupMembersListForGroup();
        }
    }

    /**
     * Sends "getBroadcastMembers" with the user id and the broadcast id and shows a progress
     * dialog until the acknowledgement arrives. Offline, it only shows the connection dialog. If
     * the socket is not connected, emit throws, and the dialog is closed before the error dialog
     * appears.
     */
    private void getGroupMembersListForGroup() {

        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();
            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("broadcastId", groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("BroadCastInfoFragment", "JsonObject :" + jsonObject.toString());
            try {
                EggApplication.getInstance().getSocket().emit("getBroadcastMembers", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        // The reply can arrive after the fragment is detached. Then the response
                        // is dropped and the progress dialog is closed.
                        if (getActivity() == null) {
                            progressDialog.dismiss();
                            return;
                        }
                        // The acknowledgement runs off the main thread, so every view update is
                        // posted to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                // The first acknowledgement argument is taken to be the JSON
                                // reply.
                                JSONObject jsonObject = (JSONObject) args[0];
                                Log.e("BroadCastInfoFragment", "GET_BROADCAST_MEMBERS_LIST run: " + jsonObject
                                        .toString());
                                try {
                                    JSONObject jObj = new JSONObject(jsonObject.toString());
                                    // If "status" is missing, getString throws. The catch below
                                    // only logs it, and the progress dialog has already been
                                    // closed.
                                    if (jObj.getString("status").equalsIgnoreCase("success")) {
                                        JSONObject jsonObjectResult = jObj.getJSONObject("result");
                                        JSONArray jsonArrayMembers = jsonObjectResult.getJSONArray("members");
                                        // The list is cleared first so that a repeat fetch, for
                                        // example from onResume, does not add the members a second
                                        // time.
                                        if (membersBeanList.size() > 0) {
                                            membersBeanList.clear();
                                        }
                                        for (int i = 0; i < jsonArrayMembers.length(); i++) {
                                            MembersBean membersBean = new MembersBean();
                                            JSONObject memberObject = jsonArrayMembers.getJSONObject(i);
                                            membersBean.setUserIid(memberObject.getString("id"));
                                            // "profile" and "profileUrl" are optional. A missing
                                            // "id", "name" or "isAdmin" throws and stops the loop,
                                            // leaving the list partly filled and the count and
                                            // adapter unchanged.
                                            if (memberObject.has("profile")) {
                                                membersBean.setProfile(memberObject.getString("profile"));
                                            }
                                            if (memberObject.has("profileUrl")) {

                                                membersBean.setProfileUrl(memberObject.getString("profileUrl"));
                                            }
                                            membersBean.setName(memberObject.getString("name"));
                                            membersBean.setIsAdmin(memberObject.getString("isAdmin"));
                                            // Each member is saved to the local ActiveAndroid
                                            // table as it is parsed.
                                            membersBean.save();
                                            membersBeanList.add(membersBean);
                                        }
                                        // This has to run before the adapter is built, because it
                                        // sets the visibility of the add button, and the branch
                                        // below reads that visibility.
                                        setDeleteGroupButton(membersBeanList);
                                        // For example, three members give "3 " followed by the
                                        // members string.
                                        tvGroupMemberCount.setText(membersBeanList.size() + " " + mContext.getResources().getString(R.string.members));
                                        // The add button is visible only for the admin, so the
                                        // third adapter argument is true for the admin and false
                                        // for everyone else.
                                        if (tvAddGroupMembers.getVisibility() == View.VISIBLE) {
                                            mAdapter = new GroupInfoAdapter(mContext, membersBeanList, true, groupId, groupName, true);
                                        } else {
                                            mAdapter = new GroupInfoAdapter(mContext, membersBeanList, false, groupId, groupName, true);
                                        }
                                        recyclerViewGroupInfo.setAdapter(mAdapter);
                                    } else {
                                        //..........................Error Msg...................................
                                        if (jObj.has("message")) {
                                            Toast.makeText(mContext, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.server_not_reachable),
                        getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message),
                    getString(R.string.error_connection));
        }
    }

    /**
     * Looks up the views, sets a vertical layout for the member list and attaches the listeners
     * for the edit icon, the name field's Done key and the add-members button.
     */
    private void init() {
        recyclerViewGroupInfo = (RecyclerView) rootView.findViewById(R.id.recyclerViewGroupInfo);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewGroupInfo.setLayoutManager(mLayoutManager);
        imgGroupInfo = (ImageView) rootView.findViewById(R.id.imgGroupInfo);
        edGroupName = (EditText) rootView.findViewById(R.id.edGroupName);
        tvAddGroupMembers = (TextView) rootView.findViewById(R.id.tvAddGroupMembers);
        tvGroupMemberCount = (TextView) rootView.findViewById(R.id.tvGroupMemberCount);
        imgViewEditProfile = (ImageView) rootView.findViewById(R.id.imgViewEditProfile);
        imgViewEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editGroupNameDialog();
            }
        });
        edGroupName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (UtilsApp.isOnline(mContext)) {
                        // Only the recorded admin can rename with the Done key; for anyone else
                        // the key press does nothing here.
                        if (adminUserId.equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
                            if (!edGroupName.getText().toString().equalsIgnoreCase("")) {
                                sendRequestToEditProfileAndName(groupId, edGroupName.getText().toString());
                            } else {
                                Toast.makeText(mContext, mContext.getResources().getString(R.string.group_name_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
                    }
                }
                // Returning false leaves the Done action unconsumed, so the keyboard's default
                // handling still runs.
                return false;
            }
        });

        tvAddGroupMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsApp.isOnline(mContext)) {
                    Intent intent = new Intent(mContext, AddChatGroupMemberActivity.class);
                    intent.putExtra("from_edit_group_member_info", true);
                    Bundle bundle = new Bundle();
                    // The cast holds because the list was read from the arguments with
                    // getSerializable.
                    bundle.putSerializable("membersList", (Serializable) membersBeanList);
                    intent.putExtra("bundleMemberList", bundle);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("groupId", groupId);
                    // The flag is passed as the string "true", not as a boolean extra.
                    intent.putExtra("IsFromBroadcastFragment","true");
                    startActivity(intent);
                } else {
                    UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
                }
            }
        });
    }

    /**
     * Sends "broadcastRename" with the user id, broadcast id and new name. The parameters shadow
     * the fields of the same names, so the groupName field keeps the old name. Only the toolbar
     * title and the preferences take the new one.
     */
    private void sendRequestToEditProfileAndName(String groupId, String groupName) {
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("broadcastId", groupId);
                jsonObject.put("broadcastName", groupName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("BroadCastInfoFragment", "BroadCastRename InputParameter JsonString" + jsonObject.toString());
            try {
                EggApplication.getInstance().getSocket().emit("broadcastRename", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        if (getActivity() == null) {
                            progressDialog.dismiss();
                            return;
                        }
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                JSONObject jsonObject = (JSONObject) args[0];
                                Log.e("BroadcastInfoFragment", "BroadcastInfo run: " + jsonObject
                                        .toString());
                                try {
                                    JSONObject jObj = new JSONObject(jsonObject.toString());
                                    if (jObj.getString("status").equalsIgnoreCase("success")) {
                                        //..........................Success Msg.................................
                                        Toast.makeText(mContext, jObj.getString("message"), Toast.LENGTH_SHORT)
                                                .show();
                                        JSONObject resultObject = jObj.getJSONObject("result");
                                        // The title comes from the "groupName" in the server's
                                        // result, not from the text the user typed.
                                        collapsingToolbar.setTitle("" + resultObject.getString("groupName"));
                                        SharedPreferenceUtil.putValue("isbroadcast_name_edited", true);
                                        // On success the flag and the new name are saved to shared
                                        // preferences; on failure the flag is set to false and the
                                        // name is not written.
                                        SharedPreferenceUtil.putValue("broadcast_name_edited", "" + resultObject.getString("groupName"));
                                    } else {
                                        SharedPreferenceUtil.putValue("isbroadcast_name_edited", false);
                                        //..........................Error Msg...................................
                                        if (jObj.has("message")) {
                                            Toast.makeText(mContext, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            } catch (WebsocketNotConnectedException e) {
                e.printStackTrace();
                progressDialog.dismiss();
                UtilsApp.showconnectiondialog(mContext, getString(R.string.server_not_reachable),
                        getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message),
                    getString(R.string.error_connection));
        }
    }

    /**
     * Fills the header only when the arguments contain the "BroadcastChatAdapter" key. Without it,
     * the title, image, broadcastId and groupName keep their defaults.
     */
    private void setData() {
        if (getArguments() != null && getArguments().containsKey("BroadcastChatAdapter")) {
            Log.e("BroadCastInfo :", "Name :" + getArguments().getString("broadcastreceipients"));
            collapsingToolbar.setTitle(getArguments().getString("broadcastreceipients"));
            // This reads the same "broadcastId" argument that groupId was set from in
            // onCreateView.
            broadcastId = getArguments().getString("broadcastId");
            // Glide loads the fixed broadcast drawable and shows the group placeholder while it
            // loads.
            Glide.with(mContext).load(R.drawable.new_image_broadcast).placeholder(R.drawable.icon_group_placeholder).into(imgGroupInfo);
            groupName = getArguments().getString("broadcastreceipients");
        }
    }


    /**
     * Builds ten labels, "Item 0" through "Item 9".
     */
    private List<String> createItemList() {
        List<String> itemList = new ArrayList<>();
        for (int i = 0; i < 10; i++) {
            itemList.add("Item " + i);
        }
        return itemList;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * Returns every MembersBean row in the local table, not only the members of this broadcast.
     */
    private List<MembersBean> getAllMembersOffline() {
        return new Select().from(MembersBean.class).execute();
    }

    /**
     * Scans the members and keeps the id of the last one whose isAdmin is "1"; if none is flagged,
     * the previous adminUserId stays. It then compares that id with the stored user id. A match
     * shows the add button. Otherwise the name field is made non-focusable and the button is
     * hidden. The match branch does not make the field focusable again.
     */
    private void setDeleteGroupButton(List<MembersBean> membersBeanList) {
        for (int i = 0; i < membersBeanList.size(); i++) {
            if (membersBeanList.get(i).getIsAdmin().equalsIgnoreCase("1")) {
                adminUserId = membersBeanList.get(i).getUserIid();
            }
        }
        if (adminUserId.equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
            tvAddGroupMembers.setVisibility(View.VISIBLE);
        } else {
            edGroupName.setFocusable(false);
            tvAddGroupMembers.setVisibility(View.GONE);
        }
    }


}
