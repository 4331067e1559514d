package common;

import android.content.Context;
import android.content.pm.PackageManager;

public class NetworkUtil {

    /** The app's versionName from its package info; "" if it cannot be read. */
    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
