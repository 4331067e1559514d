/*
 * Keeps one process-wide session on btcard.db. getInstance returns null until init has run. Each
 * getDaoSession call returns the session built at init.
 */
package db;

import android.content.Context;

/**
 * Opens the app's database (init, at application start) and hands out its session.
 */
public class DaoManager {
    private static final String DB_NAME = "btcard.db";
    private static DaoManager instance;
    private final DaoSession daoSession;

    private DaoManager(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, DB_NAME);
        daoSession = new DaoMaster(helper.getWritableDb()).newSession();
    }

    public static synchronized void init(Context context) {
        // The application context keeps the session from holding an activity; a second init opens
        // the file again and replaces the instance.
        instance = new DaoManager(context.getApplicationContext());
    }

    public static DaoManager getInstance() {
        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
