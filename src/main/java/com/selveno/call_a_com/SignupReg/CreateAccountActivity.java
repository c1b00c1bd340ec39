/*
 * Collects name, email, password and phone number, checks them, posts them to the registration
 * endpoint and, on success, stores the returned profile before moving to OTP verification. onClick
 * sends the cancel label to goBack and the signup button to onSignup, which runs checkInputField
 * before registerUserAccount. The response handler writes isRegistered "1" and isActive "0", the
 * pair IntroActivity routes to OtpVerificationActivity on later launches. The camera helpers go
 * from attachImageFromCamera to either a rationale dialog or requestForPermission, and both use
 * REQUEST_CAMERA_PERMISSION as the request code. onFocusChange recolours an EditText according to
 * its focus state.
 */
package com.selveno.call_a_com.SignupReg;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lamudi.phonefield.PhoneInputLayout;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.APIs;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.apiUtils.OnTaskCompleted;
import com.selveno.call_a_com.apiUtils.PostAsynchTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

public class CreateAccountActivity extends AppCompatActivity implements View.OnFocusChangeListener, View.OnClickListener {

    EditText etFullName, etEmail, etPwd;
    PhoneInputLayout etPhoneNumber;
    TextView tv_cancel;

    /**
     * Request code passed to requestPermissions, so the permission result can be told apart from
     * other requests.
     */
    private final int REQUEST_CAMERA_PERMISSION = 1;

    static private int REQUEST_IMAGE_CAPTURE = 20;
    /**
     * Request code for the gallery chooser started by attachImageFromPhotoAlbum; the picked image
     * comes back to onActivityResult under this code.
     */
    static private int REQUEST_PICK_IMAGE = 21;
    private String imagePath;

    private String token;
    private String imageServerUri;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);

        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        etFullName = (EditText) findViewById(R.id.etFullName);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPwd = (EditText) findViewById(R.id.etPwd);
        etPhoneNumber = (PhoneInputLayout) findViewById(R.id.etPhoneNumber);

        tv_cancel.setOnClickListener(this);
        findViewById(R.id.btnSignup).setOnClickListener(this);
    }

    /**
     * overridePendingTransition runs right after finish so that the left-in/right-out animation
     * replaces the default exit animation.
     */
    private void goBack() {
        finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }


    /**
     * The hardware Back button takes the same animated exit as the cancel label.
     */
    @Override
    public void onBackPressed() {
        goBack();
    }

    private void attachImageFromCamera() {
        // If the permission is already granted it goes straight to launch. Otherwise the dialog is
        // shown when the system says a rationale is due, which happens after an earlier denial,
        // and in every other case the permission is requested directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                showPermissionRationaleDialog("EggChat", Manifest.permission.CAMERA);
            } else {
                requestForPermission(Manifest.permission.CAMERA);
            }
        } else {
            launch();
        }
    }

    /**
     * The message argument becomes the dialog body. OK re-requests the permission, and Cancel only
     * closes the dialog.
     */
    private void showPermissionRationaleDialog(final String message, final String permission){
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestForPermission(permission);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    private void requestForPermission(final String permission){
        ActivityCompat.requestPermissions(this, new String[]{permission}, REQUEST_CAMERA_PERMISSION);
    }

    private void launch() {
    }


    private void attachImageFromPhotoAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"), REQUEST_PICK_IMAGE);
    }

    public void onSignup() {
        if (checkInputField()) {
            registerUserAccount();
        }
    }

    public void onPhoto() {
    }

    /**
     * Fields are checked in order and the first empty one stops the check with the same toast.
     * Trimming makes whitespace-only input count as empty. For example, a name of "  " returns
     * false before email, password or phone are looked at.
     */
    private boolean checkInputField() {
        if (TextUtils.isEmpty(etFullName.getText().toString().trim())) {
            Toast.makeText(this, "Please fill all required fields.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(etEmail.getText().toString().trim())) {
            Toast.makeText(this, "Please fill all required fields.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(etPwd.getText().toString().trim())) {
            Toast.makeText(this, "Please fill all required fields.", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The phone field is validated only after the three text fields pass. Clearing the error
        // on success removes a message left from an earlier failed attempt.
        if (etPhoneNumber.isValid()) {
            etPhoneNumber.setError(null);
            return true;
        } else {
            etPhoneNumber.setError("Please type correct phone number.");
            return false;
        }
    }

    private void registerUserAccount() {
        String userFullName = etFullName.getText().toString().trim();
        String userEmail = etEmail.getText().toString().trim();
        String userLogin = etEmail.getText().toString().trim();
        String userPassword = etPwd.getText().toString().trim();

        Log.e("phone number", etPhoneNumber.getPhoneNumber());

        HashMap<String, String> params = new HashMap<>();
        params.put("name", userFullName);
        params.put("email", userEmail);
        params.put("password", userPassword);
        // The number comes from PhoneInputLayout.getPhoneNumber, and countryCode is sent as an
        // empty string.
        params.put("mobile", etPhoneNumber.getPhoneNumber());
        params.put("countryCode", "");
        // PostAsynchTask sends the form parameters and hands the raw response string to this
        // callback.
        new PostAsynchTask(params, APIs.REGISTER_URL, new OnTaskCompleted() {
            @Override
            public void onTaskCompleted(String response) {
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // A non-success status shows the server's message and leaves the user on the
                    // form with nothing stored.
                    if (!jsonObj.getString("status").equalsIgnoreCase("success")) {
                        Toast.makeText(CreateAccountActivity.this, jsonObj.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONObject result = jsonObj.getJSONObject("result");
                    // Each of these keys must exist in "result". A missing key makes getString
                    // throw, which leaves the keys already written in place, leaves the flags
                    // unset and stops navigation.
                    for (String key : new String[]{"id", "name", "email", "profileUrl", "mobile", "countryCode"}) {
                        SharedPreferenceUtil.putValue(key, result.getString(key));
                    }
                    // Registered but inactive is the state that sends the next launch to OTP
                    // verification.
                    SharedPreferenceUtil.putValue("isRegistered", "1");
                    SharedPreferenceUtil.putValue("isActive", "0");
                    startActivity(new Intent(CreateAccountActivity.this, OtpVerificationActivity.class));
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }).execute();
    }

    private void signinWithQB(String userName) {
    }

    private void updateUserAccount() {
    }

    private void uploadAttachmentToServer(String path) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The cast assumes the listener is attached only to EditText views. A focused field gets the
     * primary colour with white text and hint, and an unfocused one gets a white background, a
     * grey hint and black text.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        EditText currentET = (EditText) v;
        if (hasFocus) {
            currentET.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            currentET.setTextColor(Color.WHITE);
            currentET.setHintTextColor(Color.WHITE);
        }else{
            currentET.setBackgroundColor(Color.WHITE);
            currentET.setHintTextColor(Color.parseColor("#555555"));
            currentET.setTextColor(Color.BLACK);
        }
    }

    /**
     * Trims the configured server_client_id and shows a long toast if it lacks the Google OAuth
     * client suffix. It only warns and does not block anything.
     */
    private void validateServerClientID() {
        String serverClientID = getString(R.string.server_client_id);
        String suffix = ".apps.googleusercontent.com";
        if (!serverClientID.trim().endsWith(suffix)) {
            String message = "Invalid server client ID in strings.xml, must end with " + suffix;

            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Views are matched by id, and clicks from any other view are ignored.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancel)
            goBack();
        else if (v.getId() == R.id.btnSignup)
            onSignup();
    }
}
