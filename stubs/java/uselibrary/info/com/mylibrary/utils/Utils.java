/*
 * Stand-in for the "mylibrary" helper module (uselibrary.info.com.mylibrary.utils.Utils), which no
 * registry serves: whether the device has a connected network, whether a string is a web URL,
 * and whether a file path names an image.
 */
package uselibrary.info.com.mylibrary.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Patterns;

import java.net.URLConnection;

public class Utils {

    /** True when the active network is connected (needs ACCESS_NETWORK_STATE). */
    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when url is a well-formed web URL; false for null or "". */
    public static boolean isValidUrl(String url) {
        return !TextUtils.isEmpty(url) && Patterns.WEB_URL.matcher(url.trim()).matches();
    }

    /**
     * True when path names an image: by its extension's MIME type, or else by the file decoding
     * as a bitmap. False for null or "".
     */
    public static boolean isImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        String mime = URLConnection.guessContentTypeFromName(path);
        if (mime != null) {
            return mime.startsWith("image/");
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 && options.outHeight > 0;
    }
}
