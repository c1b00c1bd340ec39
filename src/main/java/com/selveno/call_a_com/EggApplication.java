/*
 * Application subclass that starts Fresco, shared preferences and the ActiveAndroid database, and
 * keeps a static instance and context for other code. One static Socket.IO socket is shared
 * app-wide: connectSocket replaces and connects it, and disconnectSocket closes it. The static
 * helpers use the stored context, so they need onCreate to have run first.
 */
package com.selveno.call_a_com;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.util.ReflectionUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.selveno.call_a_com.Utils.SharedPreferenceUtil;

import java.net.URISyntaxException;

public class EggApplication extends MultiDexApplication {

    private static EggApplication mInstance;
    private static Context context;

    public static Socket socket;

    public static synchronized EggApplication getInstance() {
        return mInstance;
    }

    public void setSocket(Socket socket) {
        EggApplication.socket = socket;
    }

    public Socket getSocket() {
        return socket;
    }

    public void connectSocket() {
        try {
            // Each call builds a new socket and overwrites the shared field, replacing any socket
            // stored earlier.
            EggApplication.socket = IO.socket("http://socket-host.example/");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        if (!EggApplication.socket.connected()) {
            EggApplication.socket.connect();
        }
    }

    public void disconnectSocket(){
            EggApplication.socket.disconnect();
            EggApplication.socket.close();
        Log.e("EggApplication", "onDestroy: "+socket.connected()+"  ==> "+socket.toString());
    }


    public static Context getAppContext() {
        return EggApplication.context;
    }

    public void onCreate() {
        super.onCreate();
        Fresco.initialize(this);
        // getAppVersion and getDeviceID read this static field, so calling them before onCreate
        // hits a null context.
        EggApplication.context = getApplicationContext();
        SharedPreferenceUtil.init(this);
        ActiveAndroid.initialize(this);
        mInstance = this;
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        deleteDb();
    }

    // Drops the ActiveAndroid database and re-initializes it empty.
    public void deleteDb() {
        // Dispose first so the open database handle is released before the file is deleted.
        ActiveAndroid.dispose();
        // The name is looked up as manifest meta-data under the key "EggChatDB.db", and that same
        // string is the file name when no entry exists.
        String dbName = ReflectionUtils.getMetaData(getApplicationContext(), "EggChatDB.db");

        if (dbName == null) {
            dbName = "EggChatDB.db";
        }
        this.deleteDatabase(dbName);
        ActiveAndroid.initialize(this);
    }

    public static int getAppVersion() {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The checked exception is rethrown unchecked, since the app's own package should be
            // found.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static String getDeviceID() {
        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(TELEPHONY_SERVICE);
        // Without READ_PHONE_STATE the method returns an empty string, so callers must handle "".
        if (ActivityCompat.checkSelfPermission(EggApplication.getAppContext(), android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return "";
        }else {
            String deviceId = telephonyManager.getDeviceId();
            // Fall back to ANDROID_ID when the telephony id is unavailable
            if (deviceId == null)
                return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return deviceId;
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installing here makes secondary dex classes loadable before onCreate starts the
        // libraries.
        MultiDex.install(this);
    }
}
