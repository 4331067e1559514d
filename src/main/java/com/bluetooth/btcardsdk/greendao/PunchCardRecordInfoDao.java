/*
 * Maps PunchCardRecord entities to rows of the SQLite table PUNCH_CARD_RECORD_INFO for greenDAO,
 * which calls these overrides to create or drop the table, copy an entity into a statement,
 * rebuild entities and keys from a cursor and store the new row id after insert. Column position
 * links all of them: Property ordinal n is table column n, cursor column offset plus n, and
 * statement parameter n plus 1.
 */
package com.bluetooth.btcardsdk.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

import db.DaoSession;
import db.PunchCardRecord;

/**
* DAO for table "PUNCH_CARD_RECORD_INFO".
*/
public class PunchCardRecordInfoDao extends AbstractDao<PunchCardRecord, Long> {

    public static final String TABLENAME = "PUNCH_CARD_RECORD_INFO";

    /**
     * Properties of entity PunchCardRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id maps to the _id column, the table's only primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ReaderName = new Property(1, String.class, "readerName", false, "READER_NAME");
        public final static Property ReaderAddress = new Property(2, String.class, "readerAddress", false, "READER_ADDRESS");
        public final static Property PunchData = new Property(3, String.class, "punchData", false, "PUNCH_DATA");
        public final static Property PunchState = new Property(4, boolean.class, "punchState", false, "PUNCH_STATE");
        public final static Property PunchDescribe = new Property(5, String.class, "punchDescribe", false, "PUNCH_DESCRIBE");
    }


    public PunchCardRecordInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the CREATE is skipped when the table already exists instead of
        // raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // READER_NAME and READER_ADDRESS are NOT NULL and PUNCH_DATA is UNIQUE. A second record
        // with the same non-null punchData fails with a constraint error, while SQLite lets
        // several rows hold NULL there.
        db.execSQL("CREATE TABLE " + constraint + "\"PUNCH_CARD_RECORD_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"READER_NAME\" TEXT NOT NULL ," + // 1: readerName
                "\"READER_ADDRESS\" TEXT NOT NULL ," + // 2: readerAddress
                "\"PUNCH_DATA\" TEXT UNIQUE ," + // 3: punchData
                "\"PUNCH_STATE\" INTEGER NOT NULL ," + // 4: punchState
                "\"PUNCH_DESCRIBE\" TEXT);"); // 5: punchDescribe
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PUNCH_CARD_RECORD_INFO\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, PunchCardRecord entity) {
        // Clears earlier bindings first because the statement may be reused; a parameter skipped
        // below, such as a null id, is then NULL rather than a previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 NULL, so the INTEGER PRIMARY KEY AUTOINCREMENT column gets
        // a new row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // No null check here, matching the NOT NULL columns; the entity must supply both
        // readerName and readerAddress.
        stmt.bindString(2, entity.getReaderName());
        stmt.bindString(3, entity.getReaderAddress());
 
        String punchData = entity.getPunchData();
        if (punchData != null) {
            stmt.bindString(4, punchData);
        }
        // The boolean is stored as 1 or 0 in an INTEGER column and read back with getShort != 0.
        stmt.bindLong(5, entity.getPunchState() ? 1L: 0L);
 
        String punchDescribe = entity.getPunchDescribe();
        if (punchDescribe != null) {
            stmt.bindString(6, punchDescribe);
        }
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, PunchCardRecord entity) {
        // Same binding as the SQLiteStatement overload, through greenDAO's DatabaseStatement type;
        // a change to one must be made to the other.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindString(2, entity.getReaderName());
        stmt.bindString(3, entity.getReaderAddress());
 
        String punchData = entity.getPunchData();
        if (punchData != null) {
            stmt.bindString(4, punchData);
        }
        stmt.bindLong(5, entity.getPunchState() ? 1L: 0L);
 
        String punchDescribe = entity.getPunchDescribe();
        if (punchDescribe != null) {
            stmt.bindString(6, punchDescribe);
        }
    }

    @Override
    public Long getKey(PunchCardRecord entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(PunchCardRecord entity) {
        // True only once the entity carries an id, for example after insert has written the row id
        // back.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
    @Override
    public PunchCardRecord readEntity(Cursor cursor, int offset) {
        // offset is the cursor column holding the id, so these columns can follow others in a
        // wider query; readerName and readerAddress skip isNull because their columns are NOT
        // NULL.
        PunchCardRecord entity = new PunchCardRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getString(offset + 1), // readerName
            cursor.getString(offset + 2), // readerAddress
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // punchData
            cursor.getShort(offset + 4) != 0, // punchState
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // punchDescribe
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, PunchCardRecord entity, int offset) {
        // Overwrites each property of an existing entity from the row at offset, using the same
        // column order as the constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setReaderName(cursor.getString(offset + 1));
        entity.setReaderAddress(cursor.getString(offset + 2));
        entity.setPunchData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPunchState(cursor.getShort(offset + 4) != 0);
        entity.setPunchDescribe(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(PunchCardRecord entity, long rowId) {
        // Stores SQLite's row id in the entity, so later updates and deletes can find the row by
        // key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, for callers that need the id without building an entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
}
