/*
 * Describes the schema to greenDAO and builds sessions from it. The constructor registers both DAO
 * classes so their configs fill daoConfigMap, which each newSession hands to a DaoSession.
 * OpenHelper supplies the Database and calls createAllTables when the file is first created.
 * createAllTables and dropAllTables work on the same two tables in the same order.
 */
package db;

import android.content.Context;

import com.bluetooth.btcardsdk.greendao.AuthTokenInfoDao;
import com.bluetooth.btcardsdk.greendao.PunchCardRecordInfoDao;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Schema version 1: the tables AUTH_TOKEN_INFO and PUNCH_CARD_RECORD_INFO.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Given both to the open helper and to the master, so both agree on the version.
     */
    public static final int SCHEMA_VERSION = 1;

    public static void createAllTables(Database db, boolean ifNotExists) {
        AuthTokenInfoDao.createTable(db, ifNotExists);
        PunchCardRecordInfoDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        AuthTokenInfoDao.dropTable(db, ifExists);
        PunchCardRecordInfoDao.dropTable(db, ifExists);
    }

    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AuthTokenInfoDao.class);
        registerDaoClass(PunchCardRecordInfoDao.class);
    }

    @Override
    public DaoSession newSession() {
        // Session scope: within one session, loading the same row by key returns the same cached
        // entity object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    @Override
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * An SQLiteOpenHelper whose database greenDAO wraps in a StandardDatabase; creates the tables
     * on first open.
     */
    public static class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            // false because a brand-new file cannot hold the tables yet, so a plain CREATE TABLE
            // is used.
            createAllTables(db, false);
        }
    }
}
