/*
 * Requests a one-time code for the stored mobile number as soon as the screen opens, saves the
 * code from the reply, and lets the user confirm it before reaching the dashboard. onCreate wires
 * the verify button and the country picker, then calls sendRequestForVerifyOtp with the "mobile"
 * preference and the picker's current country code. The reply handler saves "otp" through
 * SharedPreferenceUtil and fills the input field with it. The button compares the trimmed entry
 * with that saved value, and on a match it sets is_otpverify true and isActive "1", the state
 * IntroActivity routes to the dashboard.
 */
package com.selveno.call_a_com.SignupReg;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.hbb20.CountryCodePicker;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;
import com.selveno.call_a_com.Utils.UtilsApp;
import com.selveno.call_a_com.apiUtils.OnTaskCompleted;
import com.selveno.call_a_com.apiUtils.PostAsynchTask;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OtpVerificationActivity extends AppCompatActivity {

    EditText edOtp;
    Button btnVerifyOtp;
    /**
     * Holds the activity so the anonymous listeners and the network callback can build toasts and
     * dialogs.
     */
    private Context context;
    CountryCodePicker ccp ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_phonenumber_otp_verification);
        context=this;
        btnVerifyOtp=(Button)findViewById(R.id.btnVerifyOtp);
        ccp = (CountryCodePicker) findViewById(R.id.ccp);
        edOtp=(EditText)findViewById(R.id.edOtp);
        btnVerifyOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Verified only when the entered code is the one the login reply sent.
                if (edOtp.getText().toString().trim().length() == 0
                        || !edOtp.getText().toString().trim().equals(SharedPreferenceUtil.getString("otp", ""))) {
                    Toast.makeText(context, getString(R.string.wrong_otp), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A match marks the account active and finishes this screen, so Back from the
                // dashboard does not return here.
                SharedPreferenceUtil.putValue("is_otpverify",true);
                SharedPreferenceUtil.putValue("isActive","1");
                Intent verifyIntent = new Intent(OtpVerificationActivity.this, DashboardActivity.class);
                startActivity(verifyIntent);
                finish();
            }
        });

        // Changing the country only shows a toast. No new code is requested, because the request
        // runs once from onCreate.
        ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
            @Override
            public void onCountrySelected() {
                Toast.makeText(context, "This is from OnCountryChangeListener. \n Country updated to "
                        + ccp.getSelectedCountryName()+"("+ccp.getSelectedCountryCodeWithPlus()+")", Toast.LENGTH_SHORT).show();
            }
        });
        // The country code is read from the picker's initial selection at this moment, before the
        // user can change it.
        sendRequestForVerifyOtp(SharedPreferenceUtil.getString("mobile", ""), ccp.getSelectedCountryCode());
    }

    public void sendRequestForVerifyOtp(String mobileNo, String countryCode){
        // When offline, a connection dialog is shown and no request is sent, so any previously
        // saved "otp" value stays in place.
        if (UtilsApp.isOnline(this)){
            final ProgressDialog progressDialog = new ProgressDialog(OtpVerificationActivity.this);
            progressDialog.setMessage(getString(R.string.msg_loading));
            progressDialog.show();

            HashMap<String, String> postDataParams = new HashMap<>();
            postDataParams.put("mobile",mobileNo);
            postDataParams.put("countryCode", countryCode);
            String url = "https://backend.example/rest-api/v1/user/login";
            PostAsynchTask task = new PostAsynchTask(postDataParams, url, new OnTaskCompleted() {
                @Override
                public void onTaskCompleted(String response) {
                    try {
                        // Dismissing first closes the progress dialog on the success, failure and
                        // parse-error paths alike.
                        progressDialog.dismiss();
                        JSONObject jsonObj=new JSONObject(response);
                        if (jsonObj.getString("status").equalsIgnoreCase("success")){
                            JSONObject result=jsonObj.getJSONObject("result");
                            SharedPreferenceUtil.putValue("otp",result.getString("otp"));
                            edOtp.setText(result.getString("otp"));
                        }else{
                            // On a failure status, is_otpverify is set to false and the server
                            // message is shown; optString gives an empty toast if "message" is
                            // absent.
                            SharedPreferenceUtil.putValue("is_otpverify",false);
                            Toast.makeText(context, jsonObj.optString("message"), Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(context, getString(R.string.server_not_reachable), Toast.LENGTH_SHORT).show();
                    }
                }
            });
            task.execute();
        }else{
            UtilsApp.showconnectiondialog(context,
                    getString(R.string.text_message), getString(R.string.error_connection));
        }
    }

    private void getCountryCodeFromNumber(){
    }



}
