/*
 * Decides on launch whether to show the introduction screen, then sends the user to the dashboard,
 * OTP verification or welcome screen based on stored account flags. On first run no intro flag is
 * stored, so the intro layout is shown and routing waits for the Next button. On later runs it
 * routes at once without ever setting a layout. Routing stores the intro flag only when it comes
 * from the button, reads "isRegistered" and "isActive" through SharedPreferenceUtil, and finishes
 * this activity so Back does not return to it.
 */
package com.selveno.call_a_com.Intro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.SignupReg.OtpVerificationActivity;
import com.selveno.call_a_com.SignupReg.WelcomeActivity;
import com.selveno.call_a_com.Utils.Constants;
import com.selveno.call_a_com.Utils.PrefUtilities;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;

public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any non-empty stored value counts as already viewed; the button path stores "1".
        String isViewed = PrefUtilities.getString(IntroActivity.this, Constants.INTRO_STATUS);
        if (isViewed.length() > 0)
            gotoLandingActivity(false);
        else {
            setContentView(R.layout.layout_introduction);

            (findViewById(R.id.btnNext)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoLandingActivity(true);
                }
            });
        }
    }

    // Routes to the dashboard, OTP verification or welcome screen depending on the stored account state.
    private void gotoLandingActivity(boolean setIsViewed) {
        // Only the button path writes the flag, so a launch that skips the intro does not rewrite
        // it.
        if (setIsViewed)
            PrefUtilities.setString(this, Constants.INTRO_STATUS, "1");
        // Example: isRegistered "1" and isActive "1" opens the dashboard; "1" and "0" opens OTP
        // verification; a missing isRegistered, or isActive with any other value such as "", falls
        // through to the welcome screen.
        if (SharedPreferenceUtil.getString("isRegistered", "").equalsIgnoreCase("1") &&
                SharedPreferenceUtil.getString("isActive", "").equalsIgnoreCase("1")) {
            startActivity(new Intent(IntroActivity.this, DashboardActivity.class));
            finish();
        } else if (SharedPreferenceUtil.getString("isRegistered", "").equalsIgnoreCase("1") &&
                SharedPreferenceUtil.getString("isActive", "").equalsIgnoreCase("0")) {
            startActivity(new Intent(IntroActivity.this, OtpVerificationActivity.class));
            finish();
        } else {
            startActivity(new Intent(IntroActivity.this, WelcomeActivity.class));
            finish();
        }
    }
}
