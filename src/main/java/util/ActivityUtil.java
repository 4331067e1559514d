package util;

import app.local.SharedPrefs;

import config.AppConstants;
import config.Constants;

public class ActivityUtil {

    /** The chosen language (Constants.LANGUAGE_KEY); "" until one is chosen. */
    public static String getLanguageSetting() {
        return SharedPrefs.getString(Constants.LANGUAGE_KEY);
    }

    public static void setLanguage(String language) {
        SharedPrefs.putString(Constants.LANGUAGE_KEY, language);
    }

    /** Seconds between QR code redraws; 30 until SetQrcodeRefreshActivity stores one. */
    public static int getSyncInterval() {
        return SharedPrefs.getIntDefault(AppConstants.KEY_QR_REFRESH_TIME, 30);
    }

    public static void setRefreshTime(int seconds) {
        SharedPrefs.putInt(AppConstants.KEY_QR_REFRESH_TIME, seconds);
    }

    /** The splash screen's presenter: the app has none, so there is no class to hand over. */
    public static Class<?> getPresenterClass() {
        return null;
    }
}
