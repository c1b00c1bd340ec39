/*
 * Shows a user profile on a collapsing-toolbar screen in one of two modes. The first is the
 * signed-in user's own editable profile, filled from shared preferences. The second is a read-only
 * profile of another user, fetched over the app's Socket.IO connection when the launching intent
 * carries an isFromContacts extra. The mode flag must be set before initControls runs, because
 * initControls uses it to hide or enable the edit controls. Picking a photo goes through a
 * separate selection activity, and the returned path is kept in the static ImagePicker.filePath.
 * The update button sends the name and that path through ImageUploadTask and writes the server's
 * answer back to the preferences that setData reads.
 */
package com.selveno.call_a_com.Dashboard.Fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.nkzawa.socketio.client.Ack;
import com.selveno.call_a_com.EggApplication;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.apiUtils.ImageUploadTask;
import com.selveno.call_a_com.apiUtils.OnTaskCompleted;
import com.selveno.call_a_com.base.BaseActivity;
import com.selveno.call_a_com.bean.UserBean;
import com.selveno.call_a_com.cameraview.ImageVideoSelectionActivity;

import java.io.File;
import java.util.HashMap;

import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.json.JSONException;
import org.json.JSONObject;

import uselibrary.info.com.mylibrary.utils.ImagePicker;
import uselibrary.info.com.mylibrary.utils.Utils;

public class MyProfileActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_profile;
    private ImageView iv_back;
    private EditText et_fullname;
    private EditText et_email;
    private TextView et_phone_number;
    private ImageButton btn_photo;
    private ImageButton btn_update;
    private ProgressBar progress;
    private Context context;
    private String result = "";
    /**
     * True only when the launching intent has an isFromContacts extra; it selects the read-only
     * mode in initControls and onCreate.
     */
    private boolean isFromContacts = false;
    private LinearLayout llEditProfile;

    private TextView tvProfileTitle;

    /**
     * Profile built from the socket response in getUserProfileData and passed straight on to
     * setDataFromContacts.
     */
    private UserBean userBeanSocket;


    /**
     * Filled by setDataFromContacts from the fetched bean; email decides whether the email field
     * is shown.
     */
    String email = null;
    String profileUrl = null;

    private CollapsingToolbarLayout collapsingToolbar;
    private Toolbar toolbar;
    private AppBarLayout appBarLayout;
    private boolean appBarExpanded = true;

    /**
     * Set by setDataFromContacts; in the end it holds the server base followed by the raw
     * profileUrl, replacing the value set first.
     */
    String strUserProfile = "";


    /**
     * Last menu handed to onPrepareOptionsMenu; onCreateOptionsMenu only reads it.
     */
    private Menu collapseMenu;

    /**
     * The order matters: the layout is inflated and the mode flag is decided before initControls
     * looks up views and applies the mode. Only then is the profile loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_my_profile_collapse);
        context = this;
        isFromContacts = false;


        toolbar = (Toolbar) findViewById(R.id.anim_toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);

        // Only the presence of the key counts; its value is ignored.
        if (getIntent() != null) {
            if (getIntent().hasExtra("isFromContacts"))
                isFromContacts = true;
        }


        initControls();
        if (isFromContacts) {
            // The other user's id comes from the profileId extra of the same intent.
            getUserProfileData(getIntent().getStringExtra("profileId"));
        } else {
            setData();
        }
    }

    /**
     * Asks the server for another user's profile and hands the parsed result to
     * setDataFromContacts on the UI thread. When the device is offline it shows the signed-in
     * user's own profile instead, through setData.
     */
    private void getUserProfileData(String profileId) {
        if (UtilsApp.isOnline(context)) {

            // This dialog is dismissed either in the ack callback or in the not-connected catch
            // below.
            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();

            JSONObject jsonObject = new JSONObject();
            try {
                // The request pairs the signed-in user's stored id with the profile being viewed.
                jsonObject.put("userId", SharedPreferenceUtil.getString("id", ""));
                jsonObject.put("profileId", profileId);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            Log.e("MyProfileFragment", "GET_USER_PROFILE Json " + jsonObject.toString());

            try {
                // The ack callback does not arrive on the UI thread, so every view change is
                // posted through runOnUiThread. The cast of context to Activity holds because
                // onCreate sets context to this activity.
                EggApplication.getInstance().getSocket().emit("getUserProfile", jsonObject, new Ack() {

                    @Override
                    public void call(final Object... args) {
                        ((Activity) context).runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                progressDialog.dismiss();


                                // The first ack argument is taken to be the JSON response object.
                                JSONObject responce = (JSONObject) args[0];
                                Log.e("MyProfileFragment", "GET_USER_PROFILE run: " + responce.toString());


                                try {
                                    JSONObject responceObj = new JSONObject(responce.toString());
                                    if (responceObj.getString("status").equalsIgnoreCase("success")) {

                                        JSONObject profileJson = responceObj.getJSONObject("result");

                                        // The keys id, name, status, isBlocked and isEdited are
                                        // read without a has check. If any of them is missing, a
                                        // JSONException is thrown, caught below, and nothing is
                                        // shown. profileUrl, countryCode and mobile are optional.
                                        userBeanSocket = new UserBean();
                                        userBeanSocket.setUserIid(profileJson.getString("id"));
                                        userBeanSocket.setName(profileJson.getString("name"));
                                        if (profileJson.has("profileUrl")) {
                                            userBeanSocket.setProfileUrl(profileJson.getString("profileUrl"));
                                        }
                                        userBeanSocket.setStatus(profileJson.getString("status"));
                                        if (profileJson.has("countryCode")) {
                                            userBeanSocket.setCountryCode(profileJson.getString("countryCode"));
                                        }
                                        if (profileJson.has("mobile")) {
                                            userBeanSocket.setMobile(profileJson.getString("mobile"));
                                        }
                                        userBeanSocket.setIsBlockedUser(profileJson.getString("isBlocked"));
                                        userBeanSocket.setEdited(profileJson.getBoolean("isEdited"));
                                        setDataFromContacts(userBeanSocket);

                                    } else {
                                        // A failed status shows a toast only when the response
                                        // carries a message.
                                        if (responceObj.has("message")) {
                                            Toast.makeText(context, responceObj.getString("message"), Toast.LENGTH_SHORT).show();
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

                UtilsApp.showconnectiondialog(context, context.getString(R.string.server_not_reachable), getString(R.string.error_connection));
            }
        } else {
            setData();
        }
    }


    /**
     * Must run after setContentView and after isFromContacts is decided. It binds the views,
     * routes the three clicks to onClick and applies the mode.
     */
    private void initControls() {


        tvProfileTitle = (TextView) findViewById(R.id.tvProfileTitle);
        iv_profile = (ImageView) findViewById(R.id.iv_profile);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        et_fullname = (EditText) findViewById(R.id.et_fullname);
        et_email = (EditText) findViewById(R.id.et_email);
        et_phone_number = (TextView) findViewById(R.id.et_phone_number);
        btn_photo = (ImageButton) findViewById(R.id.btn_photo);
        btn_update = (ImageButton) findViewById(R.id.btn_update);
        progress = (ProgressBar) findViewById(R.id.progress);
        llEditProfile = (LinearLayout) findViewById(R.id.llEditProfile);


        iv_back.setOnClickListener(this);
        btn_photo.setOnClickListener(this);
        btn_update.setOnClickListener(this);

        // In read-only mode the edit row is hidden and all three fields are disabled.
        if (isFromContacts) {
            llEditProfile.setVisibility(View.GONE);
            et_email.setEnabled(false);
            et_fullname.setEnabled(false);
            et_phone_number.setEnabled(false);
        } else {
            llEditProfile.setVisibility(View.VISIBLE);
            et_email.setEnabled(true);
            et_fullname.setEnabled(true);
            et_phone_number.setEnabled(true);
        }

    }

    /**
     * Fills the screen from the stored own-profile values. A profileUrl starting with "http" is
     * loaded as is; any other value, such as "uploads/a.jpg", is appended to the server base. An
     * empty stored value therefore loads the bare base address.
     */
    private void setData() {

        Log.e("MyProfileFragment", "ProfileUrl : " + SharedPreferenceUtil.getString("profileUrl", ""));

        tvProfileTitle.setText(context.getResources().getString(R.string.edit_profile));
        collapsingToolbar.setTitle(SharedPreferenceUtil.getString("name", ""));


        if (SharedPreferenceUtil.getString("profileUrl", "").toString().startsWith("http")) {
            Glide.with(context).load(SharedPreferenceUtil.getString("profileUrl", ""))
                    .placeholder(R.drawable.icon_contact_user_placeholder)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            // Returning false lets Glide carry on with its default failure
                            // handling; the spinner is shown on failure.
                            progress.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            // The spinner is hidden once the image is ready; false leaves the
                            // drawable to be set on the target as usual.
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    })

                    .into(iv_profile);
        } else {
            // relative paths are served from the app server
            Glide.with(context).load("http://appserver.example/" + SharedPreferenceUtil.getString("profileUrl", ""))
                    .placeholder(R.drawable.icon_contact_user_placeholder)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {

                            progress.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            progress.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into(iv_profile);
        }


        // The validity check only logs; it does not change what was loaded above.
        if (Utils.isValidUrl(SharedPreferenceUtil.getString("profileUrl", ""))) {
            Log.e("MyProfileFragment", "ProfileUrl Valid : ");
        } else {
            Log.e("MyProfileFragment", "ProfileUrl NotValid : ");
        }
        et_fullname.setText(SharedPreferenceUtil.getString("name", ""));
        et_email.setText(SharedPreferenceUtil.getString("email", ""));
    }

    /**
     * Shows the fetched user read-only. getProfileUrl is dereferenced directly, so the bean must
     * return a non-null URL. An empty URL loads the placeholder drawable.
     */
    private void setDataFromContacts(UserBean userBean) {

        tvProfileTitle.setText(context.getResources().getString(R.string.user_profile));

        String name = userBean.getName();
        email = userBean.getEmail();
        String phoneNo = userBean.getMobile();
        profileUrl = userBean.getProfileUrl();


        if (!userBean.getProfileUrl().equalsIgnoreCase("")) {
            strUserProfile = userBean.getProfileUrl();
            // relative paths are served from the app server, as for the own profile
            Glide.with(context)
                    .load(userBean.getProfileUrl().startsWith("http") ? userBean.getProfileUrl() : "http://appserver.example/" + userBean.getProfileUrl())
                    .placeholder(R.drawable.icon_contact_user_placeholder)
                    .into(iv_profile);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }
        } else {
            Glide.with(context)
                    .load(R.drawable.icon_contact_user_placeholder)
                    .placeholder(R.drawable.icon_contact_user_placeholder)
                    .into(iv_profile);
        }

        if (!userBean.getProfileUrl().equalsIgnoreCase("")) {
            strUserProfile = "http://appserver.example/" + userBean.getProfileUrl();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }
        } else {
            BitmapFactory.decodeResource(getResources(),
                    R.drawable.icon_contact_user_placeholder);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            }
        }


        collapsingToolbar.setTitle(name);
        et_fullname.setText(name);
        // The email field is shown only when the bean has a non-null email; otherwise it is
        // removed from the layout.
        if (email != null) {
            et_email.setText(email);
            et_email.setVisibility(View.VISIBLE);
        } else {
            et_email.setVisibility(View.GONE);
        }
        et_phone_number.setText(phoneNo);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (collapseMenu != null && appBarExpanded) {
            collapseMenu.size();
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Records each prepared menu so that onCreateOptionsMenu can look at it later.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        collapseMenu = menu;

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Home and settings both give the same toast. The title check that follows is separate from
     * the switch, so any item titled "Add" gets its toast whatever its id. The item is always
     * passed on to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:

                Toast.makeText(context, "Setting menu clicked!", Toast.LENGTH_SHORT).show();
                break;
            case R.id.action_settings:

                Toast.makeText(context, "Setting menu clicked!", Toast.LENGTH_SHORT).show();
                break;
        }


        if (TextUtils.equals(item.getTitle(), "Add")) {

            Toast.makeText(context, "Add menu clicked!", Toast.LENGTH_SHORT).show();

        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;

            case R.id.btn_photo:
                Intent intent = new Intent(context, ImageVideoSelectionActivity.class);
                // Request code 101 is the one that onActivityResult matches.
                startActivityForResult(intent, 101);
                break;
            case R.id.btn_update:
                // The trimmed name is sent; the email field is not part of the request.
                sendRequestForUpdateProfile(et_fullname.getText().toString().trim());
                break;
        }
    }

    /**
     * Whether the last picked file was an image, as judged by Utils.isImageFile on its path.
     */
    boolean isimage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The picker returns the chosen file path in its "result" extra.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                result = data.getStringExtra("result");
                isimage = Utils.isImageFile(result);

                // Only an image path overwrites the static ImagePicker.filePath. A non-image
                // result leaves any earlier path in place, and that path is what
                // sendRequestForUpdateProfile later uploads.
                if (isimage)
                    ImagePicker.filePath = result;

                Log.e("strfilePath", " File Path" + ImagePicker.filePath);

                if (!TextUtils.isEmpty(ImagePicker.filePath)) {
                    if (isimage)
                        setImageresource(result);
                }
            }
            if (resultCode == RESULT_CANCELED) {
                Toast.makeText(context, context.getResources().getString(R.string.cancelled), Toast.LENGTH_LONG).show();
            }
        }

    }


    /**
     * Previews the picked file in the profile image view.
     */
    public void setImageresource(String data) {
        setServerImage(context, data, iv_profile);
    }

    /**
     * Turns a local path into a file Uri and loads that, so imageUrl here is a file on the device.
     */
    public void setServerImage(Context context, String imageUrl, ImageView imgView) {
        Uri uri = Uri.fromFile(new File(imageUrl));
        Glide.with(context).load(uri).into(imgView);
    }


    /**
     * Uploads the new name and image, then stores the returned profile fields in preferences;
     * setData reads these fields the next time it runs. When offline, it shows a connection dialog
     * and sends nothing.
     */
    public void sendRequestForUpdateProfile(String name) {

        if (UtilsApp.isOnline(context)) {

            final ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();

            // The picked path is also sent as a plain "profile" text field next to the file part.
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("userId", SharedPreferenceUtil.getString("id", ""));
            hashMap.put("name", name);
            hashMap.put("profile", ImagePicker.filePath);

            // falls back to the stored profile URL when no new image was picked
            HashMap<String, String> fileParams = new HashMap<>();
            if (!ImagePicker.filePath.equalsIgnoreCase("")) {
                fileParams.put("profile", ImagePicker.filePath);
            } else {
                fileParams.put("profile", SharedPreferenceUtil.getString("profileUrl", ""));
            }


            // The progress dialog is dismissed before parsing, so it closes even when parsing
            // fails. On success, email, name, profileUrl and status must be present; id and
            // googleId are stored only when present.
            ImageUploadTask imageUploadTask = new ImageUploadTask("http://appserver.example/rest-api/v1/user/getUserUpdate", hashMap, fileParams, new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {

                    JSONObject jObject = null;
                    try {
                        progressDialog.dismiss();

                        jObject = new JSONObject(response);
                        if (jObject.getString("status").equalsIgnoreCase("success")) {

                            JSONObject jObjectResult = jObject.getJSONObject("result");

                            Toast.makeText(context, jObject.getString("message") + "", Toast.LENGTH_SHORT).show();

                            if (jObjectResult.has("id")) {
                                SharedPreferenceUtil.putValue("id", jObjectResult.getString("id"));
                            }
                            if (jObjectResult.has("googleId")) {
                                SharedPreferenceUtil.putValue("googleId", jObjectResult.getString("googleId"));
                            }
                            SharedPreferenceUtil.putValue("email", jObjectResult.getString("email"));
                            SharedPreferenceUtil.putValue("name", jObjectResult.getString("name"));
                            SharedPreferenceUtil.putValue("profileUrl", jObjectResult.getString("profileUrl"));
                            SharedPreferenceUtil.putValue("status", jObjectResult.getString("status"));

                        } else {
                            Toast.makeText(context, jObject.getString("message") + "", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                }
            });

            // The request runs asynchronously, and onTaskCompleted is called with the raw response
            // text.
            imageUploadTask.execute();
        } else {

            UtilsApp.showconnectiondialog(context, getString(R.string.text_message), getString(R.string.error_connection));
        }
    }
}
