package util;

import app.local.SharedPrefs;

import config.Constants;

public class ActivityUtil {

    /** The chosen language (Constants.LANGUAGE_KEY); "" until one is chosen. */
    public static String getLanguageSetting() {
        return SharedPrefs.getString2(Constants.LANGUAGE_KEY);
    }
}
