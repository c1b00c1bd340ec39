/*
 * Drives sign-up through the real screens, from the intro via welcome to create account. Each step
 * reads the intent the last screen started and builds the next screen from it. The main test
 * registers with a random email and phone, then enters a wrong OTP and checks that nothing
 * changes. It then enters the right OTP, reaches the dashboard and relaunches the intro to show
 * that it forwards there. The other tests check that an empty form stores no id and that a second
 * launch skips the intro.
 */
package com.selveno.call_a_com.SignupReg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.lamudi.phonefield.PhoneInputLayout;
import com.selveno.call_a_com.AppTest;
import com.selveno.call_a_com.Dashboard.DashboardActivity;
import com.selveno.call_a_com.Intro.IntroActivity;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Random;

public class SignupTest extends AppTest {

    /**
     * Asserts the activity that was started and builds it with the same intent, so any extras
     * reach it. The intent is consumed, so each started activity can be taken only once.
     */
    private Activity next(Activity from, Class<? extends Activity> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * Each hop asserts that the expected screen was started, so a wrong route fails here rather
     * than later.
     */
    private Activity openCreateAccount() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btnNext).performClick();
        Activity welcome = next(intro, WelcomeActivity.class);
        welcome.findViewById(R.id.btnCreateAccount).performClick();
        return next(welcome, CreateAccountActivity.class);
    }

    @Test
    public void signUpVerifyAndRelaunchToDashboard() {
        Activity create = openCreateAccount();
        String suffix = String.format("%08d", new Random().nextInt(100000000));
        ((EditText) create.findViewById(R.id.etFullName)).setText("Ada Lovelace");
        ((EditText) create.findViewById(R.id.etEmail)).setText("ada" + suffix + "@mail.example");
        ((EditText) create.findViewById(R.id.etPwd)).setText("secret");
        ((PhoneInputLayout) create.findViewById(R.id.etPhoneNumber)).getEditText().setText("+49151" + suffix);
        create.findViewById(R.id.btnSignup).performClick();

        // This uses peek rather than get, so the intent is still there for next() below.
        waitUntil("the OTP screen", () -> shadowOf(create).peekNextStartedActivity() != null);
        // Registration has stored a user id starting with "u", but isActive is still "0" before
        // verification.
        assertTrue(SharedPreferenceUtil.getString("id", "").startsWith("u"));
        assertEquals("0", SharedPreferenceUtil.getString("isActive", ""));
        Activity otp = next(create, OtpVerificationActivity.class);

        EditText code = (EditText) otp.findViewById(R.id.edOtp);
        // The app puts the six-character code into the field itself; the test waits for it and
        // keeps it as the right answer.
        waitUntil("the OTP", () -> code.getText().length() == 6);
        String sent = code.getText().toString();
        // Changing only the first character always gives a different code: "123456" becomes
        // "923456" and "987654" becomes "087654".
        code.setText((sent.charAt(0) == '9' ? "0" : "9") + sent.substring(1));
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        assertEquals("The code does not match. Please check it and try again.", ShadowToast.getTextOfLatestToast());
        // A wrong code must neither move on nor change isActive.
        assertNull(shadowOf(otp).peekNextStartedActivity());
        assertEquals("0", SharedPreferenceUtil.getString("isActive", ""));
        code.setText(sent);
        otp.findViewById(R.id.btnVerifyOtp).performClick();
        next(otp, DashboardActivity.class);

        // With a verified user stored, a fresh launch of the intro forwards straight to the
        // dashboard.
        Activity relaunch = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(relaunch).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyNameGivesToastAndSendsNothing() {
        Activity create = openCreateAccount();
        create.findViewById(R.id.btnSignup).performClick();
        waitUntil("the toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Please fill all required fields.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(create).getNextStartedActivity());
        // The id is still empty, so the empty form stored no user.
        assertEquals("", SharedPreferenceUtil.getString("id", ""));
    }

    @Test
    public void relaunchAfterIntroSkipsIt() {
        Activity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.btnNext).performClick();
        Activity again = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // No btnNext in the view shows that the intro screen was not shown the second time.
        assertNull(again.findViewById(R.id.btnNext));
        assertEquals(WelcomeActivity.class.getName(),
                shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
