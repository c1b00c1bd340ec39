/*
 * Lets the user pick contacts to add to a new or existing chat group, fetching the candidate list
 * from the server over the app's socket connection. onCreate reads the intent extras (broadcast
 * origin, edit mode with the current member list, group id and name), sets up the views, requests
 * users with "getUserList", and attaches a live name filter. The acknowledgement callback fills
 * userBeanArrayList, marks existing members in edit mode, and installs an AddGroupMemberAdapter.
 * The search box rebuilds the adapter on each text change, and the public select/deselect methods
 * flip per-user flags on the shared list.
 */
package com.selveno.call_a_com.Groups.Fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Adapters.AddGroupMemberAdapter;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.bean.MembersBean;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddChatGroupMemberActivity extends AppCompatActivity {
    private Context mContext;
    public LinearLayout containerFriends;
    public LinearLayout llToolbarSettingCancel;
    private CircleImageView imgChatUserImage;
    private ImageView imgToolbarBack;
    private TextView tvToolbarTitle;
    private EditText edSearchGroupMember;

    /**
     * Selected users whose ids getFrndId joins into one comma-separated string.
     */
    public ArrayList<UserBean> selectedUserList = new ArrayList<>();
    /**
     * Master list of every user from the server response; the search filter and the
     * select/deselect methods all read or change the same UserBean objects held here.
     */
    public List<UserBean> userBeanArrayList;

    private String friendUserName = "";
    private String strFilter = "";
    /**
     * Request payload for getUserList; only the "userId" key is set.
     */
    JSONObject jsonObject = new JSONObject();
    private RecyclerView recyclerViewChatMember;
    private AddGroupMemberAdapter mAdapter;
    /**
     * groupId and groupName stay empty unless the edit extra is present; the adapter gets them
     * only when both are non-empty, otherwise it gets two empty strings.
     */
    private String groupId = "";
    private String groupName = "";
    /**
     * True when the "IsFromBroadcastFragment" extra merely exists; its value is never read.
     */
    private boolean isFromBroadFragment;
    ArrayList<UserBean> filteredList = null;
    /**
     * Members already in the group, set only in edit mode and read in the response handler under
     * the same extra check.
     */
    List<MembersBean> membersListNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_addgroupchat_member);
        mContext = this;

        // Created before getUserList because the socket callback appends to this list rather than
        // assigning it.
        userBeanArrayList = new ArrayList<>();

        // Clears the flag on every entry so a value from an earlier visit does not carry over.
        SharedPreferenceUtil.putValue("is_group_member_added", false);
        SharedPreferenceUtil.save();

        if (getIntent() != null) {

            // Only the presence of the extra matters, so any value, even false, counts as coming
            // from the broadcast screen.
            if (getIntent().hasExtra("IsFromBroadcastFragment")) {
                isFromBroadFragment = true;
            } else
                isFromBroadFragment = false;

            if (getIntent().hasExtra("from_edit_group_member_info")) {
                Bundle bundle = getIntent().getBundleExtra("bundleMemberList");
                // Edit mode expects a bundle holding a serializable "membersList" of MembersBean.
                membersListNew = (ArrayList<MembersBean>) bundle.getSerializable("membersList");

                groupName = getIntent().getStringExtra("groupName");
                groupId = getIntent().getStringExtra("groupId");
            }
        }
        // Order matters: init must find the RecyclerView before getUserList's callback sets an
        // adapter on it, and the search listener needs edSearchGroupMember from init.
        setCustomToolbar();
        init();
        getUserList();
        iniSearchGroupMember();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Runs each time the activity becomes visible, including on return from another screen, so
        // a true "group_created" flag closes this picker.
        if (SharedPreferenceUtil.getBoolean("group_created", false)) {
            finish();
        }
    }

    private void setCustomToolbar() {
        imgToolbarBack = (ImageView) findViewById(R.id.imgToolbarBack);
        tvToolbarTitle = (TextView) findViewById(R.id.tvToolbarTitle);
        imgToolbarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvToolbarTitle.setText(mContext.getResources().getString(R.string.add_member));
    }

    /**
     * Joins selected user ids with commas and no separator before the first; for ids "a", "b", "c"
     * it returns "a,b,c", and an empty selection gives "".
     */
    private String getFrndId() {
        StringBuilder strIds = new StringBuilder();
        int index = 1;
        for (UserBean friendsVo : selectedUserList) {
            if (index == 1) {
                strIds.append(friendsVo.getUserIid());
                index = 0;
            } else {
                strIds.append("," + friendsVo.getUserIid());
            }
        }
        Log.e("Idssssssssss:", strIds.toString());
        return strIds.toString();
    }

    private void init() {

        edSearchGroupMember = (EditText) findViewById(R.id.edSearchGroupMember);
        recyclerViewChatMember = (RecyclerView) findViewById(R.id.recyclerViewChatMember);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        recyclerViewChatMember.setLayoutManager(layoutManager);


    }


    private void iniSearchGroupMember() {
        edSearchGroupMember.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    if (edSearchGroupMember.getText().toString().equalsIgnoreCase("")) {

                    }
                }
                return false;
            }
        });
        edSearchGroupMember.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable editable) {
            }

            public void beforeTextChanged(CharSequence charsequence, int i, int j,
                                          int k) {

                if (edSearchGroupMember.getText().toString().equalsIgnoreCase(""))
                    ;

            }

            // Every keystroke replaces the adapter rather than filtering inside the existing one.
            public void onTextChanged(CharSequence charSequence, int i, int j,
                                      int k) {
                final CharSequence search = charSequence;

                // Non-empty text keeps users whose lower-cased name contains the lower-cased text,
                // so "an" matches "Dan" and "ANNA"; the kept entries are the same UserBean objects
                // as in the master list, so selection flags stay shared.
                if (!search.toString().isEmpty()) {

                    // Filter users by name, ignoring case
                    filteredList = new ArrayList<>();
                    for (int ii = 0; ii < userBeanArrayList.size(); ii++) {


                        if (userBeanArrayList.get(ii).getName().toLowerCase().contains(search.toString().toLowerCase())) {
                            filteredList.add(userBeanArrayList.get(ii));
                        }

                    }
                    for (int ii = 0; ii < filteredList.size(); ii++) {
                        Log.e("AddChatGroup:Filled", filteredList.get(ii).getName() + " ::" + filteredList.get(ii).getIsSelectedInGroup());
                    }

                    if (!groupName.equalsIgnoreCase("") && !groupId.equalsIgnoreCase("")) {
                        mAdapter = new AddGroupMemberAdapter( mContext, filteredList, groupId, groupName, isFromBroadFragment);
                    } else
                        mAdapter = new AddGroupMemberAdapter( mContext, filteredList, "", "", isFromBroadFragment);

                    recyclerViewChatMember.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();

                } else if (search.toString().isEmpty()) {
                    for (int ii = 0; ii < userBeanArrayList.size(); ii++) {
                        Log.e("AddChatGroup:empty",userBeanArrayList.get(ii).getName()+" ::"+userBeanArrayList.get(ii).getIsSelectedInGroup());
                    }
                    if (!groupName.equalsIgnoreCase("") && !groupId.equalsIgnoreCase("")) {
                        mAdapter = new AddGroupMemberAdapter( mContext, userBeanArrayList, groupId, groupName, isFromBroadFragment);
                    } else
                        mAdapter = new AddGroupMemberAdapter( mContext, userBeanArrayList, "", "", isFromBroadFragment);

                    recyclerViewChatMember.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void checkMembersIdSelectedOrNot(List<UserBean> userBeanArrayList) {
        if (selectedUserList.size() > 0) {
            for (int i = 0; i < selectedUserList.size(); i++) {
                for (int j = 0; j < userBeanArrayList.size(); j++) {
                    if (selectedUserList.get(i).getUserIid().equalsIgnoreCase(userBeanArrayList.get(j).getUserIid())) {

                    }
                }
            }
        }
    }


    /**
     * Without a connection no request is sent and only a dialog is shown; otherwise a progress
     * dialog stays up until the acknowledgement or a send failure.
     */
    private void getUserList() {
        if (UtilsApp.isOnline(this)) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();

            try {
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                // The Ack callback runs off the main thread, so all parsing and view updates are
                // posted through runOnUiThread.
                EggApplication.getInstance().getSocket().emit("getUserList", jsonObject, new Ack() {
                    @Override
                    public void call(final Object... args) {
                        AddChatGroupMemberActivity.this.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.dismiss();
                                // The first acknowledgement argument is taken to be a JSONObject
                                // and is re-parsed into a local jsonObject that shadows the
                                // request field.
                                JSONObject response = (JSONObject) args[0];
                                Log.e("AddChatGroupMemberActiv", "run: " + response.toString());


                                try {
                                    JSONObject jsonObject = new JSONObject(response.toString());
                                    // Any status other than "success" shows the server's "message"
                                    // as a toast when one is present, and otherwise does nothing.
                                    if (jsonObject.getString("status")
                                            .equalsIgnoreCase("success")) {

                                        JSONArray resultJsonArray = jsonObject.getJSONArray("result");

                                        // "id", "name", "profileUrl" and "status" are required; if
                                        // one is missing getString throws, the catch below ends
                                        // parsing, and users added so far stay in the list with no
                                        // adapter attached.
                                        for (int i = 0; i < resultJsonArray.length(); i++) {
                                            UserBean userBean = new UserBean();
                                            JSONObject resultJsonObject = resultJsonArray.getJSONObject(i);

                                            userBean.setUserIid(resultJsonObject.getString("id"));
                                            userBean.setName(resultJsonObject.getString("name"));
                                            userBean.setProfileUrl(resultJsonObject.getString("profileUrl"));
                                            userBean.setStatus(resultJsonObject.getString("status"));
                                            // "isEdited" is optional, so a user without it keeps
                                            // the bean's default value.
                                            if (resultJsonObject.has("isEdited"))
                                                userBean.setEdited(resultJsonObject.getBoolean("isEdited"));

                                            // Each user starts neither added nor selected; the
                                            // flags are the strings "0" and "1", not booleans.
                                            userBean.setIsAddedinGroup("0");
                                            userBean.setIsSelectedInGroup("0");
                                            userBeanArrayList.add(userBean);

                                        }
                                        // Edit mode compares every user with every existing member
                                        // by id, ignoring case; for 50 users and 5 members that is
                                        // 250 comparisons, and each match is flagged "1" as
                                        // already added.
                                        if (getIntent() != null) {

                                            if (getIntent().hasExtra("from_edit_group_member_info")) {
                                                // Mark users who are already members of the group being edited
                                                for (int k = 0; k < userBeanArrayList.size(); k++) {
                                                    for (int j = 0; j < membersListNew.size(); j++) {
                                                        if (userBeanArrayList.get(k).getUserIid().equalsIgnoreCase(membersListNew.get(j).getUserIid())) {
                                                            userBeanArrayList.get(k).setIsAddedinGroup("1");
                                                            Log.e("AddChatGroupMemberActi", "UserName in Group ::" + userBeanArrayList.get(k).getName());
                                                        }
                                                    }
                                                }
                                                if (userBeanArrayList.size() > 0) {

                                                    if (!groupName.equalsIgnoreCase("") && !groupId.equalsIgnoreCase("")) {
                                                        mAdapter = new AddGroupMemberAdapter(mContext, userBeanArrayList, groupId, groupName, isFromBroadFragment);
                                                    } else
                                                        mAdapter = new AddGroupMemberAdapter(mContext, userBeanArrayList, "", "", isFromBroadFragment);

                                                    recyclerViewChatMember.setAdapter(mAdapter);

                                                    mAdapter.notifyDataSetChanged();
                                                }
                                            }
                                        }

                                        // With an empty result no adapter is attached, so the list
                                        // stays blank; since entries are appended, a second call
                                        // would duplicate users.
                                        if (userBeanArrayList.size() > 0) {

                                            if (!groupName.equalsIgnoreCase("") && !groupId.equalsIgnoreCase("")) {
                                                mAdapter = new AddGroupMemberAdapter(mContext, userBeanArrayList, groupId, groupName, isFromBroadFragment);
                                            } else
                                                mAdapter = new AddGroupMemberAdapter(mContext, userBeanArrayList, "", "", isFromBroadFragment);

                                            recyclerViewChatMember.setAdapter(mAdapter);

                                            checkMembersIdSelectedOrNot(userBeanArrayList);
                                            mAdapter.notifyDataSetChanged();
                                        }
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
                // The emit failing because the socket is not connected gets its own
                // server-unreachable dialog, distinct from the offline message below.
                UtilsApp.showconnectiondialog(this, getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        } else {
            UtilsApp.showconnectiondialog(this, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    private List<UserBean> getAllAddGroupMembers() {


        userBeanArrayList = getAllAddGroupMembers();

        if (!groupName.equalsIgnoreCase("") && !groupId.equalsIgnoreCase("")) {
            mAdapter = new AddGroupMemberAdapter(mContext, userBeanArrayList, groupId, groupName, isFromBroadFragment);
        } else
            mAdapter = new AddGroupMemberAdapter(mContext, userBeanArrayList, "", "", isFromBroadFragment);

        recyclerViewChatMember.setAdapter(mAdapter);


        return new Select().from(UserBean.class).execute();
    }

    /**
     * Marks every master-list user whose id matches ignoring case as selected; unlike deselection
     * it does not notify the adapter itself.
     */
    public void makeMemberSelected(String userId) {
        for (int j = 0; j < userBeanArrayList.size(); j++) {
            if (userId.equalsIgnoreCase(userBeanArrayList.get(j).getUserIid())) {
                userBeanArrayList.get(j).setIsSelectedInGroup("1");
            }
        }
    }

    /**
     * Clears the selected flag for each matching id and calls notifyDataSetChanged once per match
     * on whichever adapter is current, which may be a filtered one.
     */
    public void makeMemberDeSelected(String userId) {
        for (int j = 0; j < userBeanArrayList.size(); j++) {
            if (userId.equalsIgnoreCase(userBeanArrayList.get(j).getUserIid())) {
                userBeanArrayList.get(j).setIsSelectedInGroup("0");

                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
