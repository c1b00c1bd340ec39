/*
 * Shows one chat group's details: its name and photo in a collapsing app bar, and its members in a
 * vertical RecyclerView. The group arrives as a serialized GroupInfoBean in the launching Intent.
 * onCreate binds the views, fills the header from that bean, then asks the server over the
 * application's socket for the members. The member flagged as admin decides whether the current
 * user may add members, rename the group or change its photo. Renames and new photos go out
 * through one socket request, and its acknowledgement updates the header and records the edit in
 * shared preferences.
 */
package com.selveno.call_a_com.Groups.Fragment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.bumptech.glide.Glide;
import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Adapters.GroupInfoAdapter;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.base.BaseActivity;
import com.selveno.call_a_com.bean.GroupInfoBean;
import com.selveno.call_a_com.bean.MembersBean;
import com.selveno.call_a_com.cameraview.ImageVideoSelectionActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uselibrary.info.com.mylibrary.utils.ImagePicker;
import uselibrary.info.com.mylibrary.utils.Utils;

/**
 * Admin-only actions compare the stored "id" preference with adminUserId. That field is only
 * filled by setDeleteGroupButton once a member list arrives, so those actions depend on the first
 * reload having succeeded. groupId is set earlier, by setData.
 */
public class GroupChatInfoActivity extends BaseActivity {
    /**
     * True when the last file returned by the picker was judged an image; only then is it
     * uploaded.
     */
    boolean isimage;
    GroupInfoAdapter mAdapter;
    RecyclerView recyclerViewGroupInfo;
    private Context mContext;
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private ImageView imgGroupInfo, imgToolbarBack, imgViewEditProfile;
    private EditText edGroupName;
    private TextView tvAddGroupMembers;
    private TextView tvGroupMemberCount, tvToolbarTitle, tvToolbarTitleSetting;
    private TextView tvToolbarChatUserinfo;
    private LinearLayout llDeleteGroup;
    private LinearLayout llToolbarIconChat, llToolbarSettingCancel;

    /**
     * The list object is created once in onCreate and is then cleared and refilled on each reload.
     * So the adapter and the add-member Intent extra always receive this same instance.
     */
    private List<MembersBean> membersBeanList;
    private List<MembersBean> tempMembersBeanList;

    /**
     * Group id sent with every request; copied from the Intent bean in setData.
     */
    private String groupId = "";
    /**
     * User id of the member flagged "1" as admin in the latest member list.
     */
    private String adminUserId = "";

    /**
     * Request body shared by all member reloads; each call overwrites the same two keys, so no
     * stale fields build up.
     */
    private JSONObject jsonObject = new JSONObject();

    private Menu collapseMenu;
    private AppBarLayout appBarLayout;
    private GroupInfoBean groupInfoBean;
    String groupName = "";
    private String result = "";
    private String strBase64Encoded = "";
    /**
     * Starts true because the bar is first laid out expanded; the offset listener flips it.
     */
    private boolean appBarExpanded = true;
    private ViewPager viewPager;
    private TabLayout tablayout;
    /**
     * Full photo URL, built in setData from the server upload path and the bean's photo name.
     */
    String strGroupImage = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_group_info_collapse);
        mContext = GroupChatInfoActivity.this;
        // Both lists exist before init() and before any fetch, so click handlers and reply
        // handlers never see them null.
        membersBeanList = new ArrayList<>();
        tempMembersBeanList = new ArrayList<>();
        // init() must come first: setData writes into imgGroupInfo, and the member reply updates
        // views that init() binds.
        init();
        // Reset to false so the first onResume after creation does not fetch the members a second
        // time; onCreate already fetches them below.
        SharedPreferenceUtil.putValue("is_group_member_added", false);
        SharedPreferenceUtil.save();

        // groupInfoBean stays null when the extra is absent; setData tests the same condition
        // before using it.
        if (getIntent() != null) {
            if (getIntent().hasExtra("groupInfoBean")) {
                groupInfoBean = (GroupInfoBean) getIntent().getSerializableExtra("groupInfoBean");
            }
        }

        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        ((AppCompatActivity) mContext).setSupportActionBar(toolbar);
        ((AppCompatActivity) mContext).getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        imgToolbarBack = (ImageView) findViewById(R.id.imgToolbarBack);


        // setData must run before the member request because it sets groupId, which that request
        // sends.
        setData();
        getGroupMembersListForGroup();
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(final AppBarLayout appBarLayout, int verticalOffset) {
                // The offset is zero when fully expanded and grows negative as the bar collapses.
                // Past 200 pixels it counts as collapsed. When that state changes,
                // invalidateOptionsMenu makes the framework call onPrepareOptionsMenu again; a
                // rebuild lays the bar out, which reports the offset again, so rebuilding on every
                // report never ends.
                boolean wasExpanded = appBarExpanded;
                // The test is strictly greater than 200. An offset of -150 or exactly -200 keeps
                // the bar expanded, while -250 collapses it.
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

    }

    /**
     * Opens a full-screen dialog prefilled with the current group name. Submit sends a "name"
     * update with an empty photo field.
     */
    public void editGroupNameDialog() {
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.dialog_edit_group_name);
        final EditText edtUserName = (EditText) dialog.findViewById(R.id.edtUserName);
        final TextView tvCancel = (TextView) dialog.findViewById(R.id.tvCancel);
        final TextView tvSubmit = (TextView) dialog.findViewById(R.id.tvSubmit);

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
                    // Only an exactly empty field is rejected; a name made of spaces passes and is
                    // sent as typed.
                    if (!edtUserName.getText().toString().equalsIgnoreCase("")) {
                        // The dialog closes before the request, so the request's progress dialog
                        // shows over this screen.
                        dialog.dismiss();
                        sendRequestToEditProfileAndName(groupId, "name", "", edtUserName.getText().toString());
                    } else {
                        Toast.makeText(mContext, mContext.getResources()
                                .getString(R.string.group_name_error), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    UtilsApp.showconnectiondialog(mContext, GroupChatInfoActivity.this.getString(R.string.text_message), GroupChatInfoActivity.this.getString(R.string.error_connection));
                }
            }
        });

        dialog.show();
    }

    /**
     * Called again after each invalidateOptionsMenu from the offset listener. It only queries the
     * menu saved in onCreateOptionsMenu and returns the superclass result.
     */
    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        if (collapseMenu != null && appBarExpanded) {
            collapseMenu.size();
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Saved so onPrepareOptionsMenu can reach the same menu later.
        collapseMenu = menu;

        return super.onCreateOptionsMenu(menu);

    }

    //determine which menu is being clicked
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button and action_settings both just show a toast; every item still goes on to
        // the superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                Toast.makeText(mContext, "Setting menu clicked!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_settings: {
                Toast.makeText(mContext, "Setting menu clicked!", Toast.LENGTH_SHORT).show();
            }
            break;
        }
        if (item.getTitle() == "Add") {
            Toast.makeText(mContext, "Add menu clicked!", Toast.LENGTH_SHORT).show();
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Members reload only while this flag is true. This class never sets it to true, and while
        // it stays true each resume fetches again.
        if (SharedPreferenceUtil.getBoolean("is_group_member_added", false)) {
            getGroupMembersListForGroup();
        }
    }

    private void init() {
        recyclerViewGroupInfo = (RecyclerView) findViewById(R.id.recyclerViewGroupInfo);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        // Vertical list of members; the adapter is installed later by the member reply, not here.
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewGroupInfo.setLayoutManager(linearLayoutManager);

        imgGroupInfo = (ImageView) findViewById(R.id.imgGroupInfo);
        edGroupName = (EditText) findViewById(R.id.edGroupName);
        tvAddGroupMembers = (TextView) findViewById(R.id.tvAddGroupMembers);
        tvGroupMemberCount = (TextView) findViewById(R.id.tvGroupMemberCount);
        imgViewEditProfile = (ImageView) findViewById(R.id.imgViewEditProfile);

        imgViewEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editGroupNameDialog();
            }
        });

        imgGroupInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsApp.isOnline(mContext)) {
                    // Only the admin can change the photo; for anyone else the tap does nothing.
                    // Request code 101 is matched in onActivityResult.
                    if (adminUserId.equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
                        Intent intent = new Intent(mContext, ImageVideoSelectionActivity.class);
                        startActivityForResult(intent, 101);

                    }
                } else {
                    UtilsApp.showconnectiondialog(mContext, GroupChatInfoActivity.this.getString(R.string.text_message), GroupChatInfoActivity.this.getString(R.string.error_connection));
                }

            }
        });

        edGroupName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action is handled. Returning false leaves the event unconsumed, so
                // the keyboard's usual Done handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (UtilsApp.isOnline(mContext)) {
                        // Same admin gate as the photo tap. For non-admins, setDeleteGroupButton
                        // also makes this field non-focusable.
                        if (adminUserId.equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
                            if (!edGroupName.getText().toString().equalsIgnoreCase("")) {
                                sendRequestToEditProfileAndName(groupId, "name", "", edGroupName.getText().toString());
                            } else {
                                Toast.makeText(mContext, mContext.getResources()
                                        .getString(R.string.group_name_error), Toast.LENGTH_SHORT).show();
                            }
                        }
                    } else {
                        UtilsApp.showconnectiondialog(mContext, GroupChatInfoActivity.this.getString(R.string.text_message), GroupChatInfoActivity.this.getString(R.string.error_connection));
                    }


                }
                return false;
            }
        });

        tvAddGroupMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (UtilsApp.isOnline(mContext)) {
                    Intent intent = new Intent(mContext, AddChatGroupMemberActivity.class);
                    intent.putExtra("from_edit_group_member_info", true);
                    Bundle args = new Bundle();
                    // The cast holds because membersBeanList is the ArrayList created in onCreate.
                    // The add-member screen gets the current members, the group name and the group
                    // id.
                    args.putSerializable("membersList", (Serializable) membersBeanList);
                    intent.putExtra("bundleMemberList", args);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("groupId", groupId);
                    startActivity(intent);
                } else {
                    UtilsApp.showconnectiondialog(mContext, GroupChatInfoActivity.this.getString(R.string.text_message), GroupChatInfoActivity.this.getString(R.string.error_connection));
                }
            }
        });
    }

    /**
     * Sends one "updateGroupInfo" socket request, either a rename (type "name", empty photo) or a
     * new photo (type "image", Base64 data, empty name). On success the reply sets the collapsing
     * title and photo, sets "is_group_details_edited" and stores the returned name and photo. On
     * failure it clears that flag and shows the server's message if there is one.
     */
    private void sendRequestToEditProfileAndName(String groupId, String type, String groupPhoto, final String groupName) {
        if (UtilsApp.isOnline(mContext)) {
            // The progress dialog is dismissed either in the acknowledgement or in the catch below
            // when the socket is not connected.
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();
            // A fresh local object, separate from the shared field used for member reloads, so the
            // two request kinds never share keys.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("groupId", groupId);
                jsonObject.put("type", type);
                jsonObject.put("groupPhoto", groupPhoto);
                jsonObject.put("groupName", groupName);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("GroupChatInfoFragment", "UPDATE_GROUP_INFO InputParameter JsonString" + jsonObject.toString());
            try {
                // The Ack runs on the socket client's thread, so its work is moved to the UI
                // thread before any view is touched.
                EggApplication.getInstance().getSocket().emit("updateGroupInfo", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        GroupChatInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                JSONObject response = (JSONObject) args[0];
                                Log.e("GroupChatInfoFragment", "UPDATE_GROUP_INFO run: " + response.toString());
                                try {
                                    // A missing "status", "result", "groupName" or "groupPhoto"
                                    // key throws JSONException. It is only logged, and the update
                                    // stops at that point.
                                    JSONObject responseObject = new JSONObject(response.toString());
                                    if (responseObject.getString("status").equalsIgnoreCase("success")) {
                                        Toast.makeText(mContext, responseObject.getString("message"), Toast.LENGTH_SHORT).show();

                                        JSONObject jsonObject = responseObject.getJSONObject("result");
                                        collapsingToolbar.setTitle(jsonObject.getString("groupName"));
                                        SharedPreferenceUtil.putValue("is_group_details_edited", true);
                                        SharedPreferenceUtil.putValue("group_namew_edited", jsonObject.getString("groupName"));
                                        SharedPreferenceUtil.putValue("group_photo_edited", jsonObject.getString("groupPhoto"));
                                        // An empty photo name from the server shows the
                                        // placeholder drawable instead of loading from the upload
                                        // path.
                                        if (!jsonObject.getString("groupPhoto").equalsIgnoreCase("")) {
                                            Glide.with(mContext).load("http://app.example/assets/uploads/chat/" + jsonObject.getString("groupPhoto")).placeholder(R.drawable.icon_group_placeholder).
                                                    into(imgGroupInfo);
                                        } else {
                                            Glide.with(mContext).load(R.drawable.icon_group_placeholder).placeholder(R.drawable.icon_group_placeholder).into(imgGroupInfo);
                                        }
                                    } else {
                                        SharedPreferenceUtil.putValue("is_group_details_edited", false);
                                        if (responseObject.has("message")) {
                                            Toast.makeText(mContext, responseObject.getString("message"), Toast.LENGTH_SHORT).show();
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
                UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.server_not_reachable), GroupChatInfoActivity.this.getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, GroupChatInfoActivity.this.getString(R.string.text_message), GroupChatInfoActivity.this.getString(R.string.error_connection));
        }
    }


    /**
     * Fills the header from the Intent bean and copies groupId (from getUserIid) and groupName
     * into fields. It does nothing when the extra is missing.
     */
    private void setData() {
        if (getIntent() != null) {
            if (getIntent().hasExtra("groupInfoBean")) {
                strGroupImage = "http://app.example/assets/uploads/chat/" + groupInfoBean.getGroupPhoto();
                collapsingToolbar.setTitle(groupInfoBean.getGroupName());
                // A non-empty photo name is appended to the upload path and loaded with the
                // placeholder while it loads; an empty one shows only the placeholder.
                if (!groupInfoBean.getGroupPhoto().equalsIgnoreCase("")) {
                    Glide.with(mContext).load("http://app.example/assets/uploads/chat/" + groupInfoBean.getGroupPhoto()).placeholder(R.drawable.icon_group_placeholder)
                            .into(imgGroupInfo);
                } else {
                    Glide.with(mContext).load(R.drawable.icon_group_placeholder)
                            .placeholder(R.drawable.icon_group_placeholder)
                            .into(imgGroupInfo);
                }

                groupId = groupInfoBean.getUserIid();
                groupName = groupInfoBean.getGroupName();
            }
        }
    }

    /**
     * Returns ten strings, "Item 0" through "Item 9".
     */
    private List<String> createItemList() {
        List<String> listItems = new ArrayList<>();
        for (int j = 0; j < 10; j++) {
            listItems.add("Item " + j);
        }
        return listItems;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks the server for the group's members with "getGroupMembers". On success it rebuilds
     * membersBeanList, saves each member locally, decides admin rights, updates the count and
     * installs a new adapter.
     */
    private void getGroupMembersListForGroup() {
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();
            try {
                // Both keys are overwritten on the shared field, so every reload sends the same
                // two-key body.
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("groupId", groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Log.e("GroupInfoFragment", "JsonObject :" + jsonObject.toString());
            try {
                EggApplication.getInstance().getSocket().emit("getGroupMembers", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        GroupChatInfoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                JSONObject response = (JSONObject) args[0];
                                Log.e("GroupChatInfoFragment", "GET_GROUP_MEMBERS_LIST_FOR_GROUP run: " + response.toString());
                                try {
                                    JSONObject object = new JSONObject(response.toString());
                                    if (object.getString("status").equalsIgnoreCase("success")) {
                                        JSONObject jsonObject = object.getJSONObject("result");
                                        JSONArray jsonArray = jsonObject.getJSONArray("members");
                                        // Clearing before the loop keeps a reload from appending
                                        // duplicates of members already shown.
                                        if (membersBeanList.size() > 0) {
                                            membersBeanList.clear();
                                        }
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            MembersBean membersBean = new MembersBean();
                                            JSONObject jsonObjectMember = jsonArray.getJSONObject(i);
                                            // "id", "name" and "isAdmin" are required, while
                                            // "profile" and "profileUrl" are optional. A missing
                                            // required key throws JSONException, which ends the
                                            // loop with the list only partly rebuilt and leaves
                                            // the count and adapter as they were.
                                            membersBean.setUserIid(jsonObjectMember.getString("id"));
                                            if (jsonObjectMember.has("profile")) {
                                                membersBean.setProfile(jsonObjectMember.getString("profile"));
                                            }
                                            if (jsonObjectMember.has("profileUrl")) {
                                                membersBean.setProfileUrl(jsonObjectMember.getString("profileUrl"));
                                            }
                                            membersBean.setName(jsonObjectMember.getString("name"));
                                            membersBean.setIsAdmin(jsonObjectMember.getString("isAdmin"));
                                            // Each member is also written to the local
                                            // ActiveAndroid table, which getAllMembersOffline
                                            // reads back.
                                            membersBean.save();
                                            membersBeanList.add(membersBean);
                                        }
                                        // This must run before the adapter is chosen, because it
                                        // sets tvAddGroupMembers' visibility and the adapter's
                                        // third argument follows that visibility.
                                        setDeleteGroupButton(membersBeanList);
                                        // For example, three members give "3 " followed by the
                                        // localized members string.
                                        tvGroupMemberCount.setText(membersBeanList.size() + " " + mContext.getResources().getString(R.string.members));

                                        if (tvAddGroupMembers.getVisibility() == View.VISIBLE) {
                                            // The third argument is true only when the add-member
                                            // control is visible, that is, when the current user
                                            // matched the admin.
                                            mAdapter = new GroupInfoAdapter(mContext, membersBeanList, true, groupId, groupName, false);
                                        } else {
                                            mAdapter = new GroupInfoAdapter(mContext, membersBeanList, false, groupId, groupName, false);
                                        }
                                        recyclerViewGroupInfo.setAdapter(mAdapter);
                                    } else {
                                        if (object.has("message")) {
                                            Toast.makeText(mContext, object.getString("message"), Toast.LENGTH_SHORT).show();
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
                UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.server_not_reachable), GroupChatInfoActivity.this.getString(R.string.error_connection));
            }

        } else {
            UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), GroupChatInfoActivity.this.getString(R.string.error_connection));
        }
    }

    /**
     * Returns every saved MembersBean row through an ActiveAndroid Select, with no filter by
     * group.
     */
    private List<MembersBean> getAllMembersOffline() {
        List<MembersBean> membersList = new Select().from(MembersBean.class).execute();
        return membersList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnData) {
        super.onActivityResult(requestCode, resultCode, returnData);

        // 101 matches the picker started from the photo tap.
        if (requestCode == 101) {

            if (resultCode == RESULT_OK) {
                // The picker returns the chosen file's path in the "result" extra. The path is
                // also kept in the library's static ImagePicker.filePath.
                result = returnData.getStringExtra("result");
                isimage = Utils.isImageFile(result);
                ImagePicker.filePath = result;
                Log.e("strfilePath", " File Path" + ImagePicker.filePath);
                // Only image files are previewed, Base64-encoded and sent. Any other file (a video,
                // say) sends nothing, so the group photo stays as it is.
                if (!TextUtils.isEmpty(ImagePicker.filePath) && isimage) {
                    setImageresource(result);
                    // NO_WRAP keeps the Base64 text on a single line, with no line breaks inside
                    // the JSON string value.
                    strBase64Encoded = Base64.encodeToString(readBytesFromFile(ImagePicker.filePath), Base64.NO_WRAP);
                    Log.e("CreateGroupAcitivity", "Base64StringOfSelectedImage" + strBase64Encoded);
                    sendRequestToEditProfileAndName(groupId, "image", strBase64Encoded, "");
                }
            }

            // A cancelled pick only shows a toast; nothing is sent.
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.cancelled), Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Shows the chosen local file in the header at once. The success reply later reloads the photo
     * from the server path.
     */
    public void setImageresource(String str_src) {
        setServerImage(mContext, str_src, imgGroupInfo);
    }

    /**
     * Loads a local file through a file Uri, not a server URL, into the given view.
     */
    public void setServerImage(Context context, String str_src, ImageView imgview) {
        Glide.with(context)
                .load(Uri.fromFile(new File(str_src)))
                .into(imgview);
    }

    /**
     * Overrides the BaseActivity method. It sizes the array from File.length() cast to int, then
     * reads the file into it. If the file is missing, length() is 0, so a zero-length array is
     * made, opening the stream throws, the exception is logged and the empty array is returned.
     * The stream is closed in finally whenever it was opened.
     */
    @Override
    protected byte[] readBytesFromFile(String filePath) {

        FileInputStream fileInputStream = null;
        byte[] bytesArray = null;
        try {

            File file = new File(filePath);
            bytesArray = new byte[(int) file.length()];

            //read file into bytes[]
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytesArray);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytesArray;
    }

    /**
     * The loop keeps the last member whose isAdmin is "1". With members A "0" and B "1",
     * adminUserId becomes B's id. If no member is flagged, adminUserId keeps whatever value it
     * already had.
     */
    private void setDeleteGroupButton(List<MembersBean> membersBeanList) {
        for (int i = 0; i < membersBeanList.size(); i++) {
            if (membersBeanList.get(i).getIsAdmin().equalsIgnoreCase("1")) {
                adminUserId = membersBeanList.get(i).getUserIid();
            }
        }
        // A match with the stored "id" shows the add-member control. Otherwise the name field can
        // no longer take focus and the control is removed from the layout with GONE.
        if (adminUserId.equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
            tvAddGroupMembers.setVisibility(View.VISIBLE);
        } else {
            edGroupName.setFocusable(false);
            tvAddGroupMembers.setVisibility(View.GONE);
        }
    }
}
