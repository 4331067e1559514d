package device;

import android.content.Context;

/**
 * The service's handle on the app's local database, one per process. The tables themselves are
 * opened by DaoManager at start and read through AuthTokenDb.
 */
public class DbHelper {
    private static DbHelper instance;
    private final Context context;

    private DbHelper(Context context) {
        this.context = context;
    }

    public static synchronized DbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DbHelper(context.getApplicationContext());
        }
        return instance;
    }
}
