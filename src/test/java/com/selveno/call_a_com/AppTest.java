package com.selveno.call_a_com;

import android.app.Application;

import com.facebook.soloader.SoLoader;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;

import java.lang.reflect.Field;
import java.util.Map;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.FileProvider;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    public void startApplication() throws ReflectiveOperationException {
        SoLoader.setInTestMode();
        // A new process for each test: no preferences cached from the last one's Application.
        Field prefs = SharedPreferenceUtil.class.getDeclaredField("sharedPreferences");
        prefs.setAccessible(true);
        prefs.set(null, null);
        // ...nor FileProvider roots in the last one's data folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        DeviceContacts.contacts.clear();
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
    }

    /** The app's socket outlives a test here: no listener of this test's screens may hear the next one's. */
    @After
    public void closeSocket() {
        if (EggApplication.socket != null) {
            EggApplication.socket.off();
            EggApplication.socket.disconnect();
        }
        for (Peer peer : Peer.open) peer.close();
        Peer.open.clear();
    }

    /** Makes user the app's own, registered and verified account, as sign-up and OTP leave it. */
    protected static void signIn(Peer user) {
        SharedPreferenceUtil.putValue("id", user.id);
        SharedPreferenceUtil.putValue("name", user.name);
        SharedPreferenceUtil.putValue("mobile", user.mobile);
        SharedPreferenceUtil.putValue("isRegistered", "1");
        SharedPreferenceUtil.putValue("isActive", "1");
    }

    /**
     * The device gets a map app that is not Google's (it opens geo: places), and starting an
     * activity that no app handles throws, as on a device.
     */
    protected void installMapApp() throws Exception {
        ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.PlaceActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        shadowOf(app).checkActivities(true);
    }

    /** Runs the main looper (where socket acks and task results arrive) until done, at most 15 s. */
    protected static void waitUntil(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        assertTrue("timed out waiting for " + what, done.getAsBoolean());
    }
}
