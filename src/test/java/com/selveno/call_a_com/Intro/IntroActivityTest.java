/*
 * Launches IntroActivity with the intent the launcher would send, taps Next and checks that the
 * next activity it started is WelcomeActivity.
 */
package com.selveno.call_a_com.Intro;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selveno.call_a_com.AppTest;
import com.selveno.call_a_com.R;
import com.selveno.call_a_com.SignupReg.WelcomeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntroActivityTest extends AppTest {

    @Test
    public void newUserGoesFromIntroToWelcome() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity intro = Robolectric.buildActivity(IntroActivity.class, launch).setup().get();
        intro.findViewById(R.id.btnNext).performClick();
        // getNextStartedActivity removes the intent it returns, so calling it again would give the
        // one started after it.
        Intent next = shadowOf(intro).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }
}
