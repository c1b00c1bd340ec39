package com.selveno.call_a_com;

import android.app.Application;

import com.facebook.soloader.SoLoader;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Base of the app's tests: the host's side of the start (Fresco's SoLoader in test mode), then
 * the Application that the manifest names.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTest {
    protected Application app;

    @Before
    public void startApplication() {
        SoLoader.setInTestMode();
        app = RuntimeEnvironment.getApplication();
    }
}
