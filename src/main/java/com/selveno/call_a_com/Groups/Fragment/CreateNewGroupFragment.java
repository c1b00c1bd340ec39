/*
 * Builds a new chat group: it lists users from the socket "getUserList" event, lets the user tick
 * members, pick a group photo and type a name, then emits "createGroup". onCreateView registers
 * the fragment with DashboardActivity, binds the views and starts the user request, whose
 * acknowledgement fills userBeanList and installs the adapter that the confirm button later reads
 * selections from. The photo comes back through onActivityResult, which stores the path in the
 * shared ImagePicker.filePath and base64-encodes the file into strBase64Encoded. The confirm
 * handler needs both of these to be non-empty before it calls createGroupUsingSocket. On a success
 * reply the fragment stores group_created in preferences, sets isGroupCreated and pops itself off
 * the back stack.
 */
package com.selveno.call_a_com.Groups.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.Groups.Adapters.CreateGroupContactListAdapter;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.apiUtils.OnTaskCompleted;
import com.selveno.call_a_com.apiUtils.PostAsynchTask;
import com.selveno.call_a_com.bean.GroupBean;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.cameraview.ImageVideoSelectionActivity;
import com.selveno.call_a_com.view.CircleImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uselibrary.info.com.mylibrary.utils.ImagePicker;
import uselibrary.info.com.mylibrary.utils.Utils;

public class CreateNewGroupFragment extends Fragment {

    private RecyclerView rvCreateGroup;
    private Context context;
    /**
     * Filled by the getUserList acknowledgement, or refilled by sendRequestForSyncContacts; each
     * adapter is built over this same list instance.
     */
    private List<UserBean> userBeanList;
    /**
     * Stays null until a reply with at least one user arrives, which is why the confirm handler
     * checks it before reading selections.
     */
    private CreateGroupContactListAdapter adapter;
    private ImageView btn_confirm;
    /**
     * Last path returned by the picker activity; it is assigned even when the file is not an
     * image.
     */
    private String result = "";
    private CircleImageView imgGroupprofile;
    private EditText et_group_name;
    /**
     * NO_WRAP base64 of the chosen image file; it stays empty until an image is picked, and no
     * group is created while it is empty.
     */
    private String strBase64Encoded = "";
    boolean isimage;
    /**
     * Set true on a success reply and false on a failure reply, mirroring the "group_created"
     * preference written at the same time.
     */
    public boolean isGroupCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_create_new_group, container, false);
        // The hosting activity is kept so the socket and HTTP callbacks can show toasts and
        // dialogs later.
        context = getActivity();
        // The list must exist before getUserList, because its acknowledgement appends into it.
        userBeanList = new ArrayList<>();
        ((DashboardActivity) getActivity()).setCurrentFragment(this);
        // Views are bound before the request, since the reply sets the adapter on rvCreateGroup.
        initializeView(view);
        getUserList();
        return view;
    }

    private void initializeView(View view) {

        rvCreateGroup = (RecyclerView) view.findViewById(R.id.rvCreateGroup);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvCreateGroup.setLayoutManager(mLayoutManager);
        rvCreateGroup.setItemAnimator(new DefaultItemAnimator());


        btn_confirm = (ImageView) view.findViewById(R.id.btn_confirm);
        et_group_name = (EditText) view.findViewById(R.id.et_group_name);
        imgGroupprofile = (CircleImageView) view.findViewById(R.id.imgGroupprofile);
        imgGroupprofile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, ImageVideoSelectionActivity.class);
                // Request code 101 is the code onActivityResult checks before it reads the picked
                // path.
                startActivityForResult(intent, 101);
            }
        });
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Before the user list has come (or when it came empty) no one is selected.
                    List<UserBean> selectedUsers = adapter == null ? new ArrayList<UserBean>() : adapter.getSelectedItem();
                    // Joins the selected ids with commas, with no separator before the first; for
                    // example, selected ids 4 and 9 give "4,9".
                    boolean isFirst = true;
                    StringBuilder builder = new StringBuilder();
                    if (selectedUsers.size() > 0) {
                        for (UserBean bean : selectedUsers) {
                            if (isFirst) {
                                builder.append(bean.getUserIid());
                                isFirst = false;
                            } else {
                                builder.append("," + bean.getUserIid());
                            }

                        }
                    }
                    Log.e("CreateNewGroupFragment", "SelectedMembers :" + builder.toString());
                    // The checks run in order: a member, a non-blank name, then an encoded image.
                    // Only the first failing check shows its toast.
                    if (builder.toString().equalsIgnoreCase("")) {
                        Toast.makeText(context, context.getResources().getString(R.string.please_select_one_member_to_create_group), Toast.LENGTH_SHORT).show();

                    } else if (et_group_name.getText().toString().trim().equalsIgnoreCase("")) {
                        Toast.makeText(context, context.getResources().getString(R.string.enter_group_name), Toast.LENGTH_SHORT).show();
                    } else if (!ImagePicker.filePath.equalsIgnoreCase("") && !strBase64Encoded.equalsIgnoreCase("")) {
                        createGroupUsingSocket(builder.toString());
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.select_profile_for_group), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception in the handler, including one from createGroupUsingSocket,
                    // ends here as a server-not-reachable dialog.
                    UtilsApp.showconnectiondialog(context, getString(R.string.server_not_reachable), getString(R.string.error_connection));
                }
            }
        });
        view.findViewById(R.id.iv_back).

                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onBackPressed();
                    }
                });


    }

    /**
     * Sends userId, the trimmed name, the member ids and the photo as one "createGroup" socket
     * event, and handles the acknowledgement on the UI thread.
     */
    private void createGroupUsingSocket(String selectedgroupmemberlist) {
        // When offline it returns before any progress dialog is shown, so there is nothing to
        // dismiss.
        if (!UtilsApp.isOnline(context)) {
            UtilsApp.showconnectiondialog(context, getString(R.string.text_message), getString(R.string.error_connection));
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.show();

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
            jsonObject.put("groupName", et_group_name.getText().toString().trim());
            // The caller's own id is appended so the creator is a member; for example, "4,9" with
            // own id 2 becomes "4,9,2".
            jsonObject.put("memberIds", selectedgroupmemberlist + "," + SharedPreferenceUtil.getString("id", ""));
            jsonObject.put("groupPhoto", strBase64Encoded);

        } catch (JSONException e) {
            // On a JSONException the event is still emitted with whatever keys were already put.
            e.printStackTrace();
        }

        Log.e("AddChatGroupMember", "JsonString" + jsonObject.toString());

        try {
            EggApplication.getInstance().getSocket().emit("createGroup", jsonObject, new Ack() {

                @Override
                public void call(Object... args) {
                    // If the fragment is detached by the time the reply arrives, only the dialog
                    // is closed and the reply is ignored.
                    if (getActivity() == null) {
                        progressDialog.dismiss();
                        return;
                    }
                    // The acknowledgement runs off the main thread, so the toasts, preference
                    // writes and fragment transaction are moved onto the UI thread.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            progressDialog.dismiss();
                            final JSONObject data = (JSONObject) args[0];
                            Log.e("CreateGroupActivity", "Create Group Response run: " + data.toString());
                            JSONObject result;
                            try {
                                result = new JSONObject(data.toString());
                                if (result.getString("status").equalsIgnoreCase("success")) {
                                    Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                    JSONObject groupObject = result.getJSONObject("result");
                                    // Every getString below throws JSONException when its key is
                                    // missing, which skips the flag, the preference and
                                    // popBackStack.
                                    GroupBean groupBean = new GroupBean();
                                    groupBean.setAdminId(groupObject.getString("adminId"));
                                    groupBean.setGroupName(groupObject.getString("groupName"));
                                    groupBean.setType(groupObject.getString("type"));
                                    groupBean.setGroupPhoto(groupObject.getString("groupPhoto"));
                                    groupBean.setCreatedAt(groupObject.getString("createdAt"));
                                    groupBean.setUpdatedAt(groupObject.getString("updatedAt"));
                                    groupBean.setUserIid(groupObject.getString("id"));
                                    isGroupCreated = true;
                                    // The preference is saved before the fragment is popped, so a
                                    // screen reading "group_created" on return sees the new value.
                                    SharedPreferenceUtil.putValue("group_created", true);
                                    SharedPreferenceUtil.save();
                                    getFragmentManager().popBackStack();
                                } else {
                                    // A non-success status clears the flag; the server message is
                                    // shown only when the reply carries one.
                                    SharedPreferenceUtil.putValue("group_created", false);
                                    SharedPreferenceUtil.save();
                                    isGroupCreated = false;
                                    if (result.has("message")) {
                                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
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
            // emit throws this synchronously when the socket is not connected, so the dialog is
            // closed here instead of in the acknowledgement.
            e.printStackTrace();
            progressDialog.dismiss();
            UtilsApp.showconnectiondialog(context, getString(R.string.server_not_reachable), getString(R.string.error_connection));
        }
    }

    /**
     * Posts the contact numbers, passed in as a JSON array string, with userId through
     * PostAsynchTask. On success it replaces userBeanList with the "existUser" entries and
     * installs a new adapter.
     */
    public void sendRequestForSyncContacts(String jsonArrayContactNumbers) {
        if (!UtilsApp.isOnline(context)) {
            UtilsApp.showconnectiondialog(context, getString(R.string.text_message), getString(R.string.error_connection));
            return;
        }

        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.show();


        HashMap<String, String> map = new HashMap<>();
        map.put("userId", SharedPreferenceUtil.getString("id", ""));
        map.put("contacts", jsonArrayContactNumbers);

        new PostAsynchTask(map, "https://comapp.example/rest-api/v1/user/syncContactList", new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    // The dialog is dismissed before parsing, so it closes even when the reply is
                    // not valid JSON.
                    progressDialog.dismiss();
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        Log.e("MyContsctFragment", "Sync" + jsonObject.toString());
                        JSONObject result = jsonObject.getJSONObject("result");
                        JSONArray existuserarray = result.getJSONArray("existUser");
                        // The value is not kept, but a missing "nonExistUser" key throws here and
                        // aborts before the list is cleared.
                        result.getJSONArray("nonExistUser");
                        if (userBeanList.size() > 0) {
                            userBeanList.clear();
                        }
                        for (int i = 0; i < existuserarray.length(); i++) {
                            JSONObject userObject = existuserarray.getJSONObject(i);
                            UserBean userBean = new UserBean();
                            userBean.setUserIid(userObject.getString("id"));
                            userBean.setName(userObject.getString("name"));
                            userBean.setEmail(userObject.getString("email"));
                            userBean.setProfileUrl(userObject.getString("profileUrl"));
                            userBean.setStatus(userObject.getString("status"));
                            userBean.setEdited(userObject.getBoolean("isEdited"));
                            // "isUserFavourited" is optional; when it is absent the bean keeps its
                            // default.
                            if (userObject.has("isUserFavourited")) {
                                userBean.setIsFavoriteUser(userObject.getString("isUserFavourited"));
                            }
                            userBeanList.add(userBean);
                        }
                        // No new adapter is created when "existUser" is empty.
                        if (userBeanList.size() > 0) {
                            adapter = new CreateGroupContactListAdapter(context, userBeanList);
                            rvCreateGroup.setAdapter(adapter);
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    /**
     * Requests every user for this userId over the socket; the reply appends to userBeanList and
     * builds the adapter the confirm handler reads selections from.
     */
    private void getUserList() {
        if (!UtilsApp.isOnline(context)) {
            UtilsApp.showconnectiondialog(context, getString(R.string.text_message), getString(R.string.error_connection));
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.msg_loading));
        progressDialog.show();
        final JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId",
                    SharedPreferenceUtil.getString("id", ""));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            EggApplication.getInstance().getSocket().emit("getUserList", jsonObject, new Ack() {
                @Override
                public void call(Object... args) {
                    try {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();

                                JSONObject data = (JSONObject) args[0];
                                Log.e("AddChatMemberActivity", "run: " + data.toString());
                                JSONObject result;
                                try {
                                    result = new JSONObject(data.toString());
                                    if (result.getString("status").equalsIgnoreCase("success")) {
                                        JSONArray jsonArray = result.getJSONArray("result");
                                        // Appends without clearing; onCreateView supplies a fresh
                                        // list before each call.
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            UserBean userBean = new UserBean();
                                            JSONObject userObject = jsonArray.getJSONObject(i);
                                            userBean.setUserIid(userObject.getString("id"));
                                            userBean.setName(userObject.getString("name"));
                                            userBean.setProfileUrl(userObject.getString("profileUrl"));
                                            userBean.setStatus(userObject.getString("status"));
                                            userBean.setEdited(userObject.getBoolean("isEdited"));
                                            // Every fetched user starts unselected, so the confirm
                                            // handler sees only the ticks made on this screen.
                                            userBean.setSelected(false);
                                            userBeanList.add(userBean);
                                        }

                                        // With zero users the adapter stays null, and the confirm
                                        // handler treats that as no selection.
                                        if (userBeanList.size() > 0) {
                                            adapter = new CreateGroupContactListAdapter(context, userBeanList);
                                            rvCreateGroup.setAdapter(adapter);
                                        }

                                    } else if (result.has("message")) {
                                        Toast.makeText(context, result.getString("message"), Toast.LENGTH_SHORT).show();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        progressDialog.dismiss();
                    }
                }
            });
        } catch (WebsocketNotConnectedException e) {
            e.printStackTrace();
            progressDialog.dismiss();
            UtilsApp.showconnectiondialog(context, getString(R.string.server_not_reachable), getString(R.string.error_connection));
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 101 from the photo picker is handled here.
        if (requestCode == 101) {
            if (resultCode == Activity.RESULT_OK) {
                result = data.getStringExtra("result");
                isimage = Utils.isImageFile(result);
                // The static ImagePicker.filePath is what the confirm handler checks, so it is
                // updated even for non-image results.
                ImagePicker.filePath = result;
                Log.e("strfilePath", " File Path" + ImagePicker.filePath);

                // For an empty or non-image path, the preview and strBase64Encoded keep whatever
                // the previous pick left.
                if (!TextUtils.isEmpty(ImagePicker.filePath) && isimage) {
                    setImageresource(result);
                    // setClipToOutline exists only from API 21, so older devices skip it.
                    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        imgGroupprofile.setClipToOutline(true);
                    }
                    // The whole file is read into memory and encoded without line breaks, so the
                    // string goes into the JSON payload as a single value.
                    strBase64Encoded = Base64.encodeToString(readBytesFromFile(ImagePicker.filePath), Base64.NO_WRAP);
                    Log.e("CreateGroupAcitivity", "Base64StringOfSelectedImage" + strBase64Encoded);


                }
            }
            if (resultCode == Activity.RESULT_CANCELED) {
                // RESULT_CANCELED only shows a toast; the earlier path and encoding are left as
                // they were.
                Toast.makeText(context, context.getResources().getString(R.string.cancelled), Toast.LENGTH_LONG).show();
            }
        }
    }

    public void setImageresource(String imagePath) {
        setServerImage(context, imagePath, imgGroupprofile);
    }

    /**
     * Treats key as a local filesystem path, turns it into a file Uri and lets Glide load it into
     * the given view.
     */
    public void setServerImage(Context context, String key, final ImageView ivProfile) {
        Uri imageUri = Uri.fromFile(new File(key));

        Glide.with(context).load(imageUri)
                .into(ivProfile);
    }

    /**
     * Allocates an array sized by file.length() cast to int and fills it with one read call. On an
     * IOException the error is logged and the array allocated so far is returned.
     */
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
            // The stream is closed in finally so it is released whether the read succeeds or
            // throws.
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
}
