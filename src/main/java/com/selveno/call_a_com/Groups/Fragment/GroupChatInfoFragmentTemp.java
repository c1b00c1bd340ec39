/*
 * Shows a chat group's details screen (name, photo, member count and member list) and lets the
 * group's admin rename it, change its photo or open the add-members screen. onCreateView binds the
 * toolbar and widgets, reads the GroupInfoBean argument into groupId and groupName, then asks the
 * server for members over the application's socket. Both server calls, the member fetch and the
 * group update, emit a socket event with an acknowledgement callback that moves to the UI thread,
 * closes a progress dialog and reads a status field. The member reply decides who the admin is,
 * and that admin id gates the edit controls from then on. A shared preference flag lets onResume
 * reload the members.
 */
package com.selveno.call_a_com.Groups.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * Must be hosted by DashboardActivity, because onCreateView casts its activity to that type to
 * register itself as the current fragment; any other host throws ClassCastException.
 */
public class GroupChatInfoFragmentTemp extends Fragment {

    View rootView;
    private Context mContext;
    private ViewPager viewPager;

    private TabLayout tablayout;
    private Toolbar toolbar;
    private ImageView imgViewEditProfile, imgGroupInfo,imgToolbarBack;
    private CollapsingToolbarLayout collapsingToolbarLayout = null;
    private TextView tvGroupMemberCount;
    private TextView tvToolbarChatUserinfo, tvGroupInfoName,tvAddGroupMembers,tvToolbarTitleSetting,tvToolbarTitle;
    private LinearLayout llDeleteGroup;
    /**
     * Holds the members from the latest server reply. The same list object goes to the adapter
     * and, serialized, to the add-members screen, and it is cleared and refilled on each reload.
     */
    private List<MembersBean> membersBeanList;
    GroupInfoAdapter mAdapter;
    private List<MembersBean> tempMembersBeanList;
    /**
     * groupId comes from the bean in setData. adminUserId is filled by setDeleteGroupButton from
     * the member reply, so the admin checks on the photo and name controls depend on a member list
     * having loaded.
     */
    private String groupId = "",adminUserId = "";
    private GroupInfoBean groupInfoBean;
    /**
     * Request body for the member fetch, kept across calls; each fetch overwrites its userId and
     * groupId keys rather than building a new object.
     */
    private JSONObject jsonObject = new JSONObject();
    RecyclerView recyclerViewGroupInfo;
    private EditText edGroupName;
    private LinearLayout llToolbarSettingCancel,llToolbarIconChat;
    boolean isimage;
    String groupName = "";
    /**
     * result holds the file path returned by the media picker, and strBase64Encoded holds the
     * encoded image sent as the new group photo.
     */
    private String result = "", strBase64Encoded = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_chat_group_info, container, false);
        mContext = getActivity();

        ((DashboardActivity) getActivity()).setCurrentFragment(this);
        membersBeanList = new ArrayList<>();
        tempMembersBeanList = new ArrayList<>();
        // Order matters here: the toolbar and widgets are bound before setData writes into them,
        // and setData must run before the member fetch because it sets the groupId that request
        // sends.
        initCustomToolbar();
        init();
        // The flag starts false so the onResume that follows creation does not start a second
        // member fetch; onResume reloads only once the flag has become true.
        SharedPreferenceUtil.putValue("is_group_member_added",false);
        SharedPreferenceUtil.save();

        if (getArguments() != null) {
            if (getArguments().containsKey("groupInfoBean")) {
                // The bean is read here but only applied in setData; without this argument groupId
                // keeps its initial value and the fetch sends that.
                groupInfoBean = (GroupInfoBean) getArguments().getSerializable("groupInfoBean");

            }

        }
        setData();
        getGroupMembersListForGroup();
        return rootView;
    }

    private void initCustomToolbar() {
        imgToolbarBack = rootView.findViewById(R.id.imgToolbarBack);

        tvToolbarTitle = rootView.findViewById(R.id.tvToolbarTitle);
        tvToolbarTitle.setText(mContext.getResources().getString(R.string.group_info));

        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow pops this fragment off the fragment manager's back stack instead
                // of finishing the activity.
                getFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including the first display, and reloads the
        // members only while the flag is true.
        if (SharedPreferenceUtil.getBoolean("is_group_member_added", false))
            getGroupMembersListForGroup();
    }

    private void init() {


        recyclerViewGroupInfo = rootView.findViewById(R.id.recyclerViewGroupInfo);
        // A vertical linear layout manager shows the members as a single scrolling column.
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerViewGroupInfo.setLayoutManager(manager);

        imgGroupInfo = rootView.findViewById(R.id.imgGroupInfo);
        edGroupName = rootView.findViewById(R.id.edGroupName);
        tvAddGroupMembers = rootView.findViewById(R.id.tvAddGroupMembers);
        tvGroupMemberCount = rootView.findViewById(R.id.tvGroupMemberCount);

        imgViewEditProfile = rootView.findViewById(R.id.imgViewEditProfile);

        // Opens the media picker with request code 101, which onActivityResult matches. Only the
        // admin gets through; for anyone else a click does nothing, and the icon is hidden for
        // them once members load.
        imgViewEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (UtilsApp.isOnline(mContext)) {
                    if (adminUserId.equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))){
                        Intent intent = new Intent(mContext, ImageVideoSelectionActivity.class);
                        startActivityForResult(intent, 101);
                    }
                } else {
                    UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
                }
            }
        });

        edGroupName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (UtilsApp.isOnline(mContext)) {
                        // With no braces, the else below belongs to the empty-name check. A
                        // non-admin pressing Done gets no feedback, while an admin with an empty
                        // name gets the error toast.
                        if (adminUserId.equalsIgnoreCase(SharedPreferenceUtil.getString("id", "")))
                            if (!edGroupName.getText().toString().equalsIgnoreCase(""))
                            {
                                // A rename request uses type "name" and leaves the photo field
                                // empty.
                                sendRequestToEditProfileAndName(groupId, "name", "", edGroupName.getText().toString());
                            }
                            else
                            {
                                Toast.makeText(mContext,mContext.getResources().getString(R.string.group_name_error),Toast.LENGTH_SHORT).show();
                            }
                    } else {
                        UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
                    }
                }
                // Returning false leaves the action unconsumed, so the editor's default handling
                // of Done still runs.
                return false;
            }
        });

        tvAddGroupMembers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (UtilsApp.isOnline(mContext)) {
                    Intent intent = new Intent(mContext, AddChatGroupMemberActivity.class);
                    intent.putExtra("from_edit_group_member_info", true);
                    Bundle args = new Bundle();
                    // The list is wrapped in its own Bundle under bundleMemberList, so the
                    // receiver has to unpack that bundle before it can read membersList.
                    args.putSerializable("membersList", (Serializable) membersBeanList);
                    intent.putExtra("bundleMemberList", args);
                    intent.putExtra("groupName", groupName);
                    intent.putExtra("groupId", groupId);
                    startActivity(intent);
                } else {
                    UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
                }
            }
        });
    }

    /**
     * Sends one group update over the socket. The type is "name" with groupName set and groupPhoto
     * empty, or "image" with the Base64 photo and an empty name. The reply only produces a toast
     * and does not change any field on this screen.
     */
    private void sendRequestToEditProfileAndName(String groupId, final String type, String groupPhoto, String groupName) {
        if (UtilsApp.isOnline(mContext)) {
            // The dialog is closed when the ack arrives, or right away if emit throws because the
            // socket is not connected.
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();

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
                EggApplication.getInstance().getSocket().emit("updateGroupInfo", jsonObject,
                        new Ack() {
                            @Override
                            public void call(final Object... args) {
                                // The ack can arrive after the fragment is detached. With no
                                // activity left there is nothing to update, and the dialog is
                                // closed.
                                if (getActivity() == null) {
                                    progressDialog.dismiss();
                                    return;
                                }
                                // The ack runs on the socket client's own thread, so the dialog
                                // and toast work is posted to the UI thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        progressDialog.dismiss();
                                        JSONObject object = (JSONObject) args[0];
                                        Log.e("GroupChatInfoFragment", "UPDATE_GROUP_INFO run: " + object.toString());

                                        try {
                                            // The reply is copied through its string form before
                                            // its status is read. A reply without status throws
                                            // JSONException, which is only logged.
                                            JSONObject jsonObject = new JSONObject(object.toString());
                                            // Success and failure both toast the server's message;
                                            // a failure without a message shows nothing.
                                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();


                                            } else if (jsonObject.has("message")) {
                                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
                UtilsApp.showconnectiondialog(mContext, getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }

        } else {
            UtilsApp.showconnectiondialog(mContext, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    /**
     * Fills the name field and photo from the bean, then copies the bean's getUserIid value and
     * name into groupId and groupName for the socket requests and the add-members screen.
     */
    private void setData() {

        if (getArguments() != null) {
            if (getArguments().containsKey("groupInfoBean")) {
                edGroupName.setText(groupInfoBean.getGroupName());

                // An empty photo name loads the placeholder drawable directly. Otherwise the photo
                // name is appended to the media base path, and the placeholder shows while it
                // loads.
                if (!groupInfoBean.getGroupPhoto().equalsIgnoreCase("")) {

                    Glide.with(mContext).load("http://media.example/assets/uploads/chat/" + groupInfoBean.getGroupPhoto()).
                            placeholder(R.drawable.icon_group_placeholder).into(imgGroupInfo);
                } else {
                    Glide.with(mContext).load(R.drawable.icon_group_placeholder)
                            .placeholder(R.drawable.icon_group_placeholder).into(imgGroupInfo);

                }
                groupId = groupInfoBean.getUserIid();
                groupName = groupInfoBean.getGroupName();
            }
        }


    }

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
     * Fetches the members with the getGroupMembers event and rebuilds the list from
     * result.members, then updates the admin controls, the count and the adapter.
     */
    private void getGroupMembersListForGroup() {
        if (UtilsApp.isOnline(mContext)) {
            final ProgressDialog progressDialog = new ProgressDialog(mContext);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();

            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("groupId", groupId);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                EggApplication.getInstance().getSocket().emit("getGroupMembers", jsonObject,
                        new Ack() {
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
                                        JSONObject object = (JSONObject) args[0];
                                        Log.e("GroupChatInfoFragment", "GET_GROUP_MEMBERS_LIST_FOR_GROUP run: " + object.toString());

                                        try {
                                            JSONObject jsonObject = new JSONObject(object.toString());
                                            if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                                JSONArray jsonArray = jsonObject.getJSONObject("result").getJSONArray("members");

                                                // Clearing first means a reload replaces the list
                                                // instead of appending to it; for example, a group
                                                // of 3 fetched twice still holds 3.
                                                if (membersBeanList.size() > 0)
                                                    membersBeanList.clear();

                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    MembersBean membersBean = new MembersBean();
                                                    JSONObject memberObject = jsonArray.getJSONObject(i);
                                                    // id, name and isAdmin are required, while profile
                                                    // and profileUrl are optional. A member missing a
                                                    // required key throws JSONException, which ends the
                                                    // loop and skips the count and adapter update for
                                                    // that reply.
                                                    membersBean.setUserIid(memberObject.getString("id"));

                                                    if (memberObject.has("profile"))
                                                        membersBean.setProfile(memberObject.getString("profile"));
                                                    if (memberObject.has("profileUrl"))
                                                        membersBean.setProfileUrl(memberObject.getString("profileUrl"));

                                                    membersBean.setName(memberObject.getString("name"));
                                                    membersBean.setIsAdmin(memberObject.getString("isAdmin"));
                                                    // Each member is also stored locally through save()
                                                    // before it joins the list.
                                                    membersBean.save();

                                                    membersBeanList.add(membersBean);
                                                }

                                                // Must run before the adapter is built, because it
                                                // sets the visibility of tvAddGroupMembers that
                                                // chooses the adapter's admin flag below.
                                                setDeleteGroupButton(membersBeanList);
                                                // For example, 4 members gives "4 " followed by the
                                                // members string.
                                                tvGroupMemberCount.setText(membersBeanList.size() + " " + mContext.getResources().getString(R.string.members));

                                                // This visibility stands for "current user is
                                                // admin", so the third adapter argument is true only
                                                // for the admin.
                                                if (tvAddGroupMembers.getVisibility() == View.VISIBLE)
                                                    mAdapter = new GroupInfoAdapter(mContext, membersBeanList,true,groupId,groupName,false);
                                                else
                                                    mAdapter = new GroupInfoAdapter(mContext, membersBeanList,false,groupId,groupName,false);
                                                // Each reload sets a new adapter instead of
                                                // refreshing the old one.
                                                recyclerViewGroupInfo.setAdapter(mAdapter);


                                            } else if (jsonObject.has("message")) {
                                                Toast.makeText(mContext, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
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
                UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(mContext, mContext.getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    private List<MembersBean> getAllMembersOffline() {
        return new Select().from(MembersBean.class).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        {

            // Handles the picker result for request 101; the extra "result" holds the chosen
            // file's path.
            if (requestCode == 101) {
                if (resultCode == Activity.RESULT_OK) {

                    result = data.getStringExtra("result");
                    isimage = Utils.isImageFile(result);

                    // The path is also stored in ImagePicker's static filePath, which the check
                    // and the read below use.
                    ImagePicker.filePath = result;
                    Log.e("strfilePath", " File Path" + ImagePicker.filePath);

                    // Only image files are previewed, encoded and sent. Anything else sends
                    // nothing, so the group photo stays as it is.
                    if (!TextUtils.isEmpty(ImagePicker.filePath) && isimage) {
                        // Previews the local file right away, before the server replies.
                        setImageresource(result);
                        // NO_WRAP keeps the Base64 text on a single line, with no line breaks
                        // inserted every 76 characters.
                        strBase64Encoded = Base64.encodeToString(readBytesFromFile(ImagePicker.filePath), Base64.NO_WRAP);
                        Log.e("CreateGroupAcitivity", "Base64StringOfSelectedImage" + strBase64Encoded);
                        sendRequestToEditProfileAndName(groupId, "image", strBase64Encoded, "");
                    }


                } else if (resultCode == Activity.RESULT_CANCELED) {

                    // Cancelling the picker only shows a toast; other result codes are ignored.
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.cancelled),
                            Toast.LENGTH_LONG)
                            .show();
                }
            }
        }
    }

    public void setImageresource(String result) {
        setServerImage(mContext, result, imgGroupInfo);
    }

    /**
     * Loads a local file path into the view through Glide by way of a file Uri; the Context
     * parameter shadows the field of the same name.
     */
    public void setServerImage(Context mContext, String result, ImageView imageView) {
        File imgFile = new File(result);
        Uri uri = Uri.fromFile(imgFile);
        Glide.with(mContext)
                .load(uri)
                .into(imageView);

    }

    /**
     * Sizes the buffer to the file's length cast to int, fills it with a single read call, and
     * closes the stream in finally whenever it was opened. I/O errors are logged, not thrown.
     */
    protected byte[] readBytesFromFile(String filePath) {
        FileInputStream fileInputStream = null;
        byte[] bytes = null;
        try {
            File file = new File(filePath);
            bytes = new byte[(int) file.length()];
            fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytes);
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
        return bytes;
    }

    /**
     * Takes as admin the last member whose isAdmin is "1"; for example, members A "0" and B "1"
     * give adminUserId B. With no such member, adminUserId keeps its earlier value.
     */
    private void setDeleteGroupButton(List<MembersBean> membersBeanList) {
        for (int i = 0; i < membersBeanList.size(); i++)
            if (membersBeanList.get(i).getIsAdmin().equalsIgnoreCase("1"))
                adminUserId = membersBeanList.get(i).getUserIid();

        // The admin gets the photo and add-members controls. For anyone else those controls are
        // hidden and the name field is made non-focusable, so it cannot be edited.
        if (adminUserId.equalsIgnoreCase(SharedPreferenceUtil.getString("id", ""))) {
            imgViewEditProfile.setVisibility(View.VISIBLE);
            tvAddGroupMembers.setVisibility(View.VISIBLE);


        } else {
            imgViewEditProfile.setVisibility(View.GONE);
            edGroupName.setFocusable(false);
            tvAddGroupMembers.setVisibility(View.GONE);

        }
    }
}
