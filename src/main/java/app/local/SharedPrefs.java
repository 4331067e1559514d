/*
 * Wraps Android SharedPreferences with static getters and setters that default to the file named
 * "Constant", opened in private mode on each call. The public static context must be assigned
 * before any call, since every method dereferences it. Writes go through commit(), so they finish
 * on the calling thread before returning. Objects are stored as Java-serialized bytes in a Base64
 * string, which getObjectFrom reverses, and an empty string stands for no object.
 */
package app.local;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class SharedPrefs {

    private static String prefsName = "Constant";
    public static Context context;
    private static List<String> items = new ArrayList<>();

    public static boolean getBoolean(String key, boolean defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static int getInt(String key) {
        // A missing key yields 0, the same as a stored 0; getIntDefault with a sentinel tells the
        // two apart.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, 0);
    }

    public static int getIntDefault(String key, int defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static long getLong(String key) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getLong(key, 0L);
    }

    public static <T> T getObject(String key) {
        return getObjectFrom(prefsName, key);
    }

    public static <T> T getObjectFrom(String fileName, String key) {
        try {
            String objectInSharedPrefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, "");
            // Empty means absent: either the key is missing (the default just above) or
            // putObjectIn wrote a null, so both read back as null.
            if (objectInSharedPrefs.length() == 0) {
                return null;
            }
            ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(objectInSharedPrefs, Base64.DEFAULT));
            // The cast to T is unchecked, so a stored object of another type is not caught here;
            // the ClassCastException appears in the caller where the result is assigned.
            return (T) new ObjectInputStream(bis).readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getString(String key) {
        // A missing key yields an empty string, not null.
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, "");
    }

    public static String getStringDefault(String key, String defaultValue) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        // commit writes synchronously and blocks the caller until the write ends; its boolean
        // result is not used.
        editor.commit();
    }

    public static void putLong(String key, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putLong(key, value);
        editor.commit();
    }

    public static <T> boolean putObject(String key, T obj) {
        return putObjectIn(prefsName, key, obj);
    }

    public static <T> boolean putObjectIn(String fileName, String key, T obj) {
        try {
            SharedPreferences.Editor editor = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
            // Null is stored as an empty string instead of removing the key, and getObjectFrom
            // reads that back as null.
            if (obj == null) {
                editor.putString(key, "");
                editor.commit();
                return true;
            }
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // obj must be Serializable; otherwise writeObject throws NotSerializableException, an
            // IOException, and the method returns false without writing.
            new ObjectOutputStream(baos).writeObject(obj);
            editor.putString(key, new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT)));
            editor.commit();
            // True reports that serialization succeeded and the string reached the editor;
            // commit's own result is not used.
            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
