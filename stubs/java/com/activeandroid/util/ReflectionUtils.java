/* Stand-in for ActiveAndroid's ReflectionUtils (see com.activeandroid.ActiveAndroid). */
package com.activeandroid.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class ReflectionUtils {
    private ReflectionUtils() {
    }

    // The application's <meta-data> value under name, or null.
    @SuppressWarnings("unchecked")
    public static <T> T getMetaData(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return info.metaData == null ? null : (T) info.metaData.get(name);
        } catch (PackageManager.NameNotFoundException e) {
            // This stub returns null without logging, where ActiveAndroid logs a warning first.
            return null;
        }
    }
}
