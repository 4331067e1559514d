/*
 * Persists AuthTokenInfo objects in the 52-column SQLite table AUTH_TOKEN_INFO through greenDAO's
 * AbstractDao, with a Long row id as the key. The Properties ordinals, the CREATE TABLE column
 * order, the 1-based statement bind indices and the 0-based cursor offsets all describe the same
 * column sequence. Column k is bound at index k+1 and read at offset+k, so adding, removing or
 * reordering a column means changing all four places together. On write, bindValues copies getter
 * results into statement parameters. On read, readEntity either constructs a new entity or
 * refreshes an existing one from a cursor row. The key methods tie the _id column to
 * getCardId/setCardId, so rows inserted without an id get their generated row id written back.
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

/**
* DAO for table "AUTH_TOKEN_INFO".
*/
public class AuthTokenInfoDao extends AbstractDao<AuthTokenInfo, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable; both of those methods spell the
     * name inline, so renaming the table means editing those strings as well.
     */
    public static final String TABLENAME = "AUTH_TOKEN_INFO";

    /**
     * Properties of entity AuthTokenInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property flagged as primary key (the fourth argument), and it maps
         * to "_id". greenDAO uses that flag to pick the key column that readKey, getKey and
         * updateKeyAfterInsert work with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Ordinals must equal the column's position in createTable; for example ordinal 1 here is
         * the second column USER_ID, which bindValues fills at index 2 and readEntity reads at
         * offset + 1.
         */
        public final static Property UserID = new Property(1, int.class, "userID", false, "USER_ID");
        public final static Property SiteID = new Property(2, int.class, "SiteID", false, "SITE_ID");
        public final static Property AllowOfflineDays = new Property(3, int.class, "allowOfflineDays", false, "ALLOW_OFFLINE_DAYS");
        public final static Property DeviceLastUpdateTime = new Property(4, String.class, "DeviceLastUpdateTime", false, "DEVICE_LAST_UPDATE_TIME");
        public final static Property UrlLC = new Property(5, String.class, "UrlLC", false, "URL_LC");
        public final static Property AuthUrl = new Property(6, String.class, "AuthUrl", false, "AUTH_URL");
        /**
         * Backs the only UNIQUE column in the table, so a query on this property matches at most
         * one row for any non-null value.
         */
        public final static Property TonkenListData = new Property(7, String.class, "tonkenListData", false, "TONKEN_LIST_DATA");
        public final static Property TonkenAnalyzeData = new Property(8, String.class, "tonkenAnalyzeData", false, "TONKEN_ANALYZE_DATA");
        public final static Property TonkenQrcodeData = new Property(9, String.class, "tonkenQrcodeData", false, "TONKEN_QRCODE_DATA");
        /**
         * Boolean properties are stored as INTEGER 0/1, so query conditions on them compare
         * against integers in SQL.
         */
        public final static Property FristSelect = new Property(10, boolean.class, "fristSelect", false, "FRIST_SELECT");
        public final static Property AuthTokenType = new Property(11, boolean.class, "authTokenType", false, "AUTH_TOKEN_TYPE");
        public final static Property AuthInfoNo = new Property(12, String.class, "authInfoNo", false, "AUTH_INFO_NO");
        public final static Property AuthInfoName = new Property(13, String.class, "authInfoName", false, "AUTH_INFO_NAME");
        public final static Property AliasName = new Property(14, String.class, "aliasName", false, "ALIAS_NAME");
        public final static Property AuthMethod = new Property(15, String.class, "authMethod", false, "AUTH_METHOD");
        public final static Property CompanyID = new Property(16, String.class, "companyID", false, "COMPANY_ID");
        public final static Property FirstName = new Property(17, String.class, "FirstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(18, String.class, "LastName", false, "LAST_NAME");
        public final static Property MobilePhone = new Property(19, String.class, "mobilePhone", false, "MOBILE_PHONE");
        public final static Property PersonEmail = new Property(20, String.class, "personEmail", false, "PERSON_EMAIL");
        public final static Property CorporateKey = new Property(21, String.class, "corporateKey", false, "CORPORATE_KEY");
        /**
         * Int-typed properties such as this one map to INTEGER NOT NULL columns, which is why
         * readEntity reads them without an isNull check.
         */
        public final static Property CcKey = new Property(22, int.class, "ccKey", false, "CC_KEY");
        public final static Property EndUserKey = new Property(23, String.class, "endUserKey", false, "END_USER_KEY");
        public final static Property EucKey = new Property(24, int.class, "eucKey", false, "EUC_KEY");
        public final static Property Wiegand = new Property(25, int.class, "wiegand", false, "WIEGAND");
        public final static Property CardNumber = new Property(26, String.class, "cardNumber", false, "CARD_NUMBER");
        public final static Property ProgrammedNumber = new Property(27, String.class, "programmedNumber", false, "PROGRAMMED_NUMBER");
        public final static Property FacilityCode = new Property(28, String.class, "facilityCode", false, "FACILITY_CODE");
        public final static Property TokenEnableBleMode = new Property(29, boolean.class, "tokenEnableBleMode", false, "TOKEN_ENABLE_BLE_MODE");
        public final static Property SetEnableBleMode = new Property(30, boolean.class, "setEnableBleMode", false, "SET_ENABLE_BLE_MODE");
        public final static Property TokenEnableQrcodeMode = new Property(31, boolean.class, "tokenEnableQrcodeMode", false, "TOKEN_ENABLE_QRCODE_MODE");
        public final static Property SetEnableQrcodeMode = new Property(32, boolean.class, "setEnableQrcodeMode", false, "SET_ENABLE_QRCODE_MODE");
        public final static Property TokenEnableVIP = new Property(33, boolean.class, "tokenEnableVIP", false, "TOKEN_ENABLE_VIP");
        public final static Property PinPassword = new Property(34, String.class, "pinPassword", false, "PIN_PASSWORD");
        public final static Property HasTokenStartTimeUnlimited = new Property(35, boolean.class, "hasTokenStartTimeUnlimited", false, "HAS_TOKEN_START_TIME_UNLIMITED");
        public final static Property TokenStartTime = new Property(36, String.class, "tokenStartTime", false, "TOKEN_START_TIME");
        public final static Property HasTokenEndTimeUnlimited = new Property(37, boolean.class, "hasTokenEndTimeUnlimited", false, "HAS_TOKEN_END_TIME_UNLIMITED");
        public final static Property TokenEndTime = new Property(38, String.class, "tokenEndTime", false, "TOKEN_END_TIME");
        public final static Property CanSetReaderName = new Property(39, boolean.class, "canSetReaderName", false, "CAN_SET_READER_NAME");
        public final static Property SettingPassword = new Property(40, String.class, "settingPassword", false, "SETTING_PASSWORD");
        public final static Property HasReaderSettingUnlimited = new Property(41, boolean.class, "hasReaderSettingUnlimited", false, "HAS_READER_SETTING_UNLIMITED");
        public final static Property ReaderSettingTime = new Property(42, String.class, "readerSettingTime", false, "READER_SETTING_TIME");
        public final static Property SwipedCount = new Property(43, int.class, "swipedCount", false, "SWIPED_COUNT");
        public final static Property HasReaderCountLimit = new Property(44, boolean.class, "hasReaderCountLimit", false, "HAS_READER_COUNT_LIMIT");
        public final static Property ReaderLimitCount = new Property(45, int.class, "readerLimitCount", false, "READER_LIMIT_COUNT");
        public final static Property NfcFileId = new Property(46, String.class, "nfcFileId", false, "NFC_FILE_ID");
        public final static Property NfcSecretKeyData = new Property(47, String.class, "nfcSecretKeyData", false, "NFC_SECRET_KEY_DATA");
        public final static Property NfcSecretKeyNum = new Property(48, String.class, "nfcSecretKeyNum", false, "NFC_SECRET_KEY_NUM");
        public final static Property TokenDeactivate = new Property(49, boolean.class, "tokenDeactivate", false, "TOKEN_DEACTIVATE");
        public final static Property CardSN = new Property(50, String.class, "cardSN", false, "CARD_SN");
        /**
         * Ordinal 51 is the last one, giving 52 columns in all; bindValues therefore ends at index
         * 52 and readEntity at offset + 51.
         */
        public final static Property PhoneDeviceCode = new Property(51, String.class, "PhoneDeviceCode", false, "PHONE_DEVICE_CODE");
    }

    /**
     * DaoSession here is the one from the db package. The DAO relies on the config passed in for
     * its table and statements.
     */
    public AuthTokenInfoDao(DaoConfig config, DaoSession daoSession) {
        // The config carries the table's properties and prepared statements, and greenDAO calls
        // the overridden bind and read methods below through it.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS ...", so calling
        // it again on an existing schema is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY AUTOINCREMENT, so SQLite assigns a new, never-reused row id
        // when none is bound. NOT NULL marks every int and boolean column plus CORPORATE_KEY and
        // END_USER_KEY, matching the values bindValues always binds. TONKEN_LIST_DATA is UNIQUE:
        // inserting a second row with the same non-null value fails, while SQLite allows any
        // number of NULLs there.
        db.execSQL("CREATE TABLE " + constraint + "\"AUTH_TOKEN_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"USER_ID\" INTEGER NOT NULL ," + // 1: userID
                "\"SITE_ID\" INTEGER NOT NULL ," + // 2: SiteID
                "\"ALLOW_OFFLINE_DAYS\" INTEGER NOT NULL ," + // 3: allowOfflineDays
                "\"DEVICE_LAST_UPDATE_TIME\" TEXT," + // 4: DeviceLastUpdateTime
                "\"URL_LC\" TEXT," + // 5: UrlLC
                "\"AUTH_URL\" TEXT," + // 6: AuthUrl
                "\"TONKEN_LIST_DATA\" TEXT UNIQUE ," + // 7: tonkenListData
                "\"TONKEN_ANALYZE_DATA\" TEXT," + // 8: tonkenAnalyzeData
                "\"TONKEN_QRCODE_DATA\" TEXT," + // 9: tonkenQrcodeData
                "\"FRIST_SELECT\" INTEGER NOT NULL ," + // 10: fristSelect
                "\"AUTH_TOKEN_TYPE\" INTEGER NOT NULL ," + // 11: authTokenType
                "\"AUTH_INFO_NO\" TEXT," + // 12: authInfoNo
                "\"AUTH_INFO_NAME\" TEXT," + // 13: authInfoName
                "\"ALIAS_NAME\" TEXT," + // 14: aliasName
                "\"AUTH_METHOD\" TEXT," + // 15: authMethod
                "\"COMPANY_ID\" TEXT," + // 16: companyID
                "\"FIRST_NAME\" TEXT," + // 17: FirstName
                "\"LAST_NAME\" TEXT," + // 18: LastName
                "\"MOBILE_PHONE\" TEXT," + // 19: mobilePhone
                "\"PERSON_EMAIL\" TEXT," + // 20: personEmail
                "\"CORPORATE_KEY\" TEXT NOT NULL ," + // 21: corporateKey
                "\"CC_KEY\" INTEGER NOT NULL ," + // 22: ccKey
                "\"END_USER_KEY\" TEXT NOT NULL ," + // 23: endUserKey
                "\"EUC_KEY\" INTEGER NOT NULL ," + // 24: eucKey
                "\"WIEGAND\" INTEGER NOT NULL ," + // 25: wiegand
                "\"CARD_NUMBER\" TEXT," + // 26: cardNumber
                "\"PROGRAMMED_NUMBER\" TEXT," + // 27: programmedNumber
                "\"FACILITY_CODE\" TEXT," + // 28: facilityCode
                "\"TOKEN_ENABLE_BLE_MODE\" INTEGER NOT NULL ," + // 29: tokenEnableBleMode
                "\"SET_ENABLE_BLE_MODE\" INTEGER NOT NULL ," + // 30: setEnableBleMode
                "\"TOKEN_ENABLE_QRCODE_MODE\" INTEGER NOT NULL ," + // 31: tokenEnableQrcodeMode
                "\"SET_ENABLE_QRCODE_MODE\" INTEGER NOT NULL ," + // 32: setEnableQrcodeMode
                "\"TOKEN_ENABLE_VIP\" INTEGER NOT NULL ," + // 33: tokenEnableVIP
                "\"PIN_PASSWORD\" TEXT," + // 34: pinPassword
                "\"HAS_TOKEN_START_TIME_UNLIMITED\" INTEGER NOT NULL ," + // 35: hasTokenStartTimeUnlimited
                "\"TOKEN_START_TIME\" TEXT," + // 36: tokenStartTime
                "\"HAS_TOKEN_END_TIME_UNLIMITED\" INTEGER NOT NULL ," + // 37: hasTokenEndTimeUnlimited
                "\"TOKEN_END_TIME\" TEXT," + // 38: tokenEndTime
                "\"CAN_SET_READER_NAME\" INTEGER NOT NULL ," + // 39: canSetReaderName
                "\"SETTING_PASSWORD\" TEXT," + // 40: settingPassword
                "\"HAS_READER_SETTING_UNLIMITED\" INTEGER NOT NULL ," + // 41: hasReaderSettingUnlimited
                "\"READER_SETTING_TIME\" TEXT," + // 42: readerSettingTime
                "\"SWIPED_COUNT\" INTEGER NOT NULL ," + // 43: swipedCount
                "\"HAS_READER_COUNT_LIMIT\" INTEGER NOT NULL ," + // 44: hasReaderCountLimit
                "\"READER_LIMIT_COUNT\" INTEGER NOT NULL ," + // 45: readerLimitCount
                "\"NFC_FILE_ID\" TEXT," + // 46: nfcFileId
                "\"NFC_SECRET_KEY_DATA\" TEXT," + // 47: nfcSecretKeyData
                "\"NFC_SECRET_KEY_NUM\" TEXT," + // 48: nfcSecretKeyNum
                "\"TOKEN_DEACTIVATE\" INTEGER NOT NULL ," + // 49: tokenDeactivate
                "\"CARD_SN\" TEXT," + // 50: cardSN
                "\"PHONE_DEVICE_CODE\" TEXT);"); // 51: PhoneDeviceCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // The table name is quoted the same way as in createTable. With ifExists false, dropping a
        // missing table raises an SQL error instead of doing nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"AUTH_TOKEN_INFO\"";
        db.execSQL(sql);
    }

    /**
     * greenDAO calls this with its prepared insert or update statement for the DatabaseStatement
     * abstraction; the SQLiteStatement overload below binds identically and must be kept in step
     * with it.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, AuthTokenInfo entity) {
        // Statements are reused across calls, so old parameters are cleared first; any nullable
        // column skipped below is then bound as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        // A null id is left unbound, which lets AUTOINCREMENT choose the row id;
        // updateKeyAfterInsert then stores that id back on the entity. A non-null id is written as
        // given, so inserting it twice collides on the primary key.
        Long id = entity.getCardId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        // Bind index is column ordinal + 1: indices 2 to 4 fill USER_ID, SITE_ID and
        // ALLOW_OFFLINE_DAYS from primitive int getters, so they are always bound and never NULL.
        stmt.bindLong(2, entity.getPunchIndex());
        stmt.bindLong(3, entity.getPunchCount());
        stmt.bindLong(4, entity.getAllowOfflineDays());
 
        // Nullable text columns follow one pattern: read the getter once, bind only when non-null,
        // otherwise let the cleared parameter stand as NULL.
        String DeviceLastUpdateTime = entity.getDeviceLastUpdateTime();
        if (DeviceLastUpdateTime != null) {
            stmt.bindString(5, DeviceLastUpdateTime);
        }
 
        String UrlLC = entity.getUserName();
        if (UrlLC != null) {
            stmt.bindString(6, UrlLC);
        }
 
        String AuthUrl = entity.getAuthUrl();
        if (AuthUrl != null) {
            stmt.bindString(7, AuthUrl);
        }
 
        // Index 8 is TONKEN_LIST_DATA, the UNIQUE column, so a non-null value equal to another
        // row's makes the insert fail with a constraint error.
        String tonkenListData = entity.getAccessKey();
        if (tonkenListData != null) {
            stmt.bindString(8, tonkenListData);
        }
 
        String tonkenAnalyzeData = entity.getSecret();
        if (tonkenAnalyzeData != null) {
            stmt.bindString(9, tonkenAnalyzeData);
        }
 
        String tonkenQrcodeData = entity.getTonkenQrcodeData();
        if (tonkenQrcodeData != null) {
            stmt.bindString(10, tonkenQrcodeData);
        }
        // Booleans are bound as 1 or 0 to the NOT NULL INTEGER columns 10 and 11; readEntity turns
        // any non-zero value back into true.
        stmt.bindLong(11, entity.getEnabled() ? 1L: 0L);
        stmt.bindLong(12, entity.getAutoSync() ? 1L: 0L);
 
        String authInfoNo = entity.getPhone();
        if (authInfoNo != null) {
            stmt.bindString(13, authInfoNo);
        }
 
        String authInfoName = entity.getAuthInfoName();
        if (authInfoName != null) {
            stmt.bindString(14, authInfoName);
        }
 
        String aliasName = entity.getAvatarUrl();
        if (aliasName != null) {
            stmt.bindString(15, aliasName);
        }
 
        String authMethod = entity.getAuthMethod();
        if (authMethod != null) {
            stmt.bindString(16, authMethod);
        }
 
        String companyID = entity.getAddress();
        if (companyID != null) {
            stmt.bindString(17, companyID);
        }
 
        String FirstName = entity.getDeviceId();
        if (FirstName != null) {
            stmt.bindString(18, FirstName);
        }
 
        String LastName = entity.getStartTime();
        if (LastName != null) {
            stmt.bindString(19, LastName);
        }
 
        String mobilePhone = entity.getEndTime();
        if (mobilePhone != null) {
            stmt.bindString(20, mobilePhone);
        }
 
        String personEmail = entity.getRemark();
        if (personEmail != null) {
            stmt.bindString(21, personEmail);
        }
        // CORPORATE_KEY and END_USER_KEY are NOT NULL and are bound without a null check, so
        // callers must supply non-null values for both before inserting or updating.
        stmt.bindString(22, entity.getCorporateKey());
        stmt.bindLong(23, entity.getLimit());
        stmt.bindString(24, entity.getEndUserKey());
        stmt.bindLong(25, entity.getLevel());
        stmt.bindLong(26, entity.getZone());
 
        String cardNumber = entity.getCardNumber();
        if (cardNumber != null) {
            stmt.bindString(27, cardNumber);
        }
 
        String programmedNumber = entity.getCardNo();
        if (programmedNumber != null) {
            stmt.bindString(28, programmedNumber);
        }
 
        String facilityCode = entity.getExtra();
        if (facilityCode != null) {
            stmt.bindString(29, facilityCode);
        }
        // Indices 30 to 34 are the five boolean columns TOKEN_ENABLE_BLE_MODE through
        // TOKEN_ENABLE_VIP, each stored as 1 or 0.
        stmt.bindLong(30, entity.getReminded() ? 1L: 0L);
        stmt.bindLong(31, entity.getSynced() ? 1L: 0L);
        stmt.bindLong(32, entity.getLocked() ? 1L: 0L);
        stmt.bindLong(33, entity.getVerified() ? 1L: 0L);
        stmt.bindLong(34, entity.getOnline() ? 1L: 0L);
 
        String pinPassword = entity.getBindInfo();
        if (pinPassword != null) {
            stmt.bindString(35, pinPassword);
        }
        stmt.bindLong(36, entity.getHasTokenStartTimeUnlimited() ? 1L: 0L);
 
        String tokenStartTime = entity.getTokenStartTime();
        if (tokenStartTime != null) {
            stmt.bindString(37, tokenStartTime);
        }
        stmt.bindLong(38, entity.getHasTokenEndTimeUnlimited() ? 1L: 0L);
 
        String tokenEndTime = entity.getTokenEndTime();
        if (tokenEndTime != null) {
            stmt.bindString(39, tokenEndTime);
        }
        // Index 40 is the boolean column CAN_SET_READER_NAME, ordinal 39.
        stmt.bindLong(40, entity.getDeleted() ? 1L: 0L);
 
        String settingPassword = entity.getPosition();
        if (settingPassword != null) {
            stmt.bindString(41, settingPassword);
        }
        stmt.bindLong(42, entity.getStored() ? 1L: 0L);
 
        String readerSettingTime = entity.getRegion();
        if (readerSettingTime != null) {
            stmt.bindString(43, readerSettingTime);
        }
        // Indices 44 to 46 fill SWIPED_COUNT, HAS_READER_COUNT_LIMIT and READER_LIMIT_COUNT; the
        // middle one is the boolean 1/0, the other two are ints.
        stmt.bindLong(44, entity.getRetryCount());
        stmt.bindLong(45, entity.getValid() ? 1L: 0L);
        stmt.bindLong(46, entity.getTotal());
 
        String nfcFileId = entity.getNfcFileId();
        if (nfcFileId != null) {
            stmt.bindString(47, nfcFileId);
        }
 
        String nfcSecretKeyData = entity.getNfcSecretKeyData();
        if (nfcSecretKeyData != null) {
            stmt.bindString(48, nfcSecretKeyData);
        }
 
        String nfcSecretKeyNum = entity.getNfcSecretKeyNum();
        if (nfcSecretKeyNum != null) {
            stmt.bindString(49, nfcSecretKeyNum);
        }
        stmt.bindLong(50, entity.getTokenDeactivate() ? 1L: 0L);
 
        String cardSN = entity.getCardSN();
        if (cardSN != null) {
            stmt.bindString(51, cardSN);
        }
 
        // Index 52 is the last parameter and fills PHONE_DEVICE_CODE, ordinal 51; a new column
        // would need index 53 here and in the other overload.
        String PhoneDeviceCode = entity.getNote();
        if (PhoneDeviceCode != null) {
            stmt.bindString(52, PhoneDeviceCode);
        }
    }

    /**
     * Same binding as the DatabaseStatement overload, but against the platform SQLiteStatement.
     * Every index and getter must match the overload above, or rows written through the two paths
     * would differ.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, AuthTokenInfo entity) {
        // Clearing matters here too: SQLiteStatement keeps earlier bindings, and skipped nullable
        // columns rely on being NULL after the clear.
        stmt.clearBindings();
 
        // Leaving the id unbound when null lets SQLite generate it on insert.
        Long id = entity.getCardId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
        stmt.bindLong(2, entity.getPunchIndex());
        stmt.bindLong(3, entity.getPunchCount());
        stmt.bindLong(4, entity.getAllowOfflineDays());
 
        String DeviceLastUpdateTime = entity.getDeviceLastUpdateTime();
        if (DeviceLastUpdateTime != null) {
            stmt.bindString(5, DeviceLastUpdateTime);
        }
 
        String UrlLC = entity.getUserName();
        if (UrlLC != null) {
            stmt.bindString(6, UrlLC);
        }
 
        String AuthUrl = entity.getAuthUrl();
        if (AuthUrl != null) {
            stmt.bindString(7, AuthUrl);
        }
 
        String tonkenListData = entity.getAccessKey();
        if (tonkenListData != null) {
            stmt.bindString(8, tonkenListData);
        }
 
        String tonkenAnalyzeData = entity.getSecret();
        if (tonkenAnalyzeData != null) {
            stmt.bindString(9, tonkenAnalyzeData);
        }
 
        String tonkenQrcodeData = entity.getTonkenQrcodeData();
        if (tonkenQrcodeData != null) {
            stmt.bindString(10, tonkenQrcodeData);
        }
        stmt.bindLong(11, entity.getEnabled() ? 1L: 0L);
        stmt.bindLong(12, entity.getAutoSync() ? 1L: 0L);
 
        String authInfoNo = entity.getPhone();
        if (authInfoNo != null) {
            stmt.bindString(13, authInfoNo);
        }
 
        String authInfoName = entity.getAuthInfoName();
        if (authInfoName != null) {
            stmt.bindString(14, authInfoName);
        }
 
        String aliasName = entity.getAvatarUrl();
        if (aliasName != null) {
            stmt.bindString(15, aliasName);
        }
 
        String authMethod = entity.getAuthMethod();
        if (authMethod != null) {
            stmt.bindString(16, authMethod);
        }
 
        String companyID = entity.getAddress();
        if (companyID != null) {
            stmt.bindString(17, companyID);
        }
 
        String FirstName = entity.getDeviceId();
        if (FirstName != null) {
            stmt.bindString(18, FirstName);
        }
 
        String LastName = entity.getStartTime();
        if (LastName != null) {
            stmt.bindString(19, LastName);
        }
 
        String mobilePhone = entity.getEndTime();
        if (mobilePhone != null) {
            stmt.bindString(20, mobilePhone);
        }
 
        String personEmail = entity.getRemark();
        if (personEmail != null) {
            stmt.bindString(21, personEmail);
        }
        // On the platform SQLiteStatement, bindString rejects a null argument with
        // IllegalArgumentException, so a null corporate or end-user key fails here before reaching
        // SQL.
        stmt.bindString(22, entity.getCorporateKey());
        stmt.bindLong(23, entity.getLimit());
        stmt.bindString(24, entity.getEndUserKey());
        stmt.bindLong(25, entity.getLevel());
        stmt.bindLong(26, entity.getZone());
 
        String cardNumber = entity.getCardNumber();
        if (cardNumber != null) {
            stmt.bindString(27, cardNumber);
        }
 
        String programmedNumber = entity.getCardNo();
        if (programmedNumber != null) {
            stmt.bindString(28, programmedNumber);
        }
 
        String facilityCode = entity.getExtra();
        if (facilityCode != null) {
            stmt.bindString(29, facilityCode);
        }
        // The boolean columns at indices 30 to 34 use the same 1/0 encoding as the other overload.
        stmt.bindLong(30, entity.getReminded() ? 1L: 0L);
        stmt.bindLong(31, entity.getSynced() ? 1L: 0L);
        stmt.bindLong(32, entity.getLocked() ? 1L: 0L);
        stmt.bindLong(33, entity.getVerified() ? 1L: 0L);
        stmt.bindLong(34, entity.getOnline() ? 1L: 0L);
 
        String pinPassword = entity.getBindInfo();
        if (pinPassword != null) {
            stmt.bindString(35, pinPassword);
        }
        stmt.bindLong(36, entity.getHasTokenStartTimeUnlimited() ? 1L: 0L);
 
        String tokenStartTime = entity.getTokenStartTime();
        if (tokenStartTime != null) {
            stmt.bindString(37, tokenStartTime);
        }
        stmt.bindLong(38, entity.getHasTokenEndTimeUnlimited() ? 1L: 0L);
 
        String tokenEndTime = entity.getTokenEndTime();
        if (tokenEndTime != null) {
            stmt.bindString(39, tokenEndTime);
        }
        stmt.bindLong(40, entity.getDeleted() ? 1L: 0L);
 
        String settingPassword = entity.getPosition();
        if (settingPassword != null) {
            stmt.bindString(41, settingPassword);
        }
        stmt.bindLong(42, entity.getStored() ? 1L: 0L);
 
        String readerSettingTime = entity.getRegion();
        if (readerSettingTime != null) {
            stmt.bindString(43, readerSettingTime);
        }
        stmt.bindLong(44, entity.getRetryCount());
        stmt.bindLong(45, entity.getValid() ? 1L: 0L);
        stmt.bindLong(46, entity.getTotal());
 
        String nfcFileId = entity.getNfcFileId();
        if (nfcFileId != null) {
            stmt.bindString(47, nfcFileId);
        }
 
        String nfcSecretKeyData = entity.getNfcSecretKeyData();
        if (nfcSecretKeyData != null) {
            stmt.bindString(48, nfcSecretKeyData);
        }
 
        String nfcSecretKeyNum = entity.getNfcSecretKeyNum();
        if (nfcSecretKeyNum != null) {
            stmt.bindString(49, nfcSecretKeyNum);
        }
        stmt.bindLong(50, entity.getTokenDeactivate() ? 1L: 0L);
 
        String cardSN = entity.getCardSN();
        if (cardSN != null) {
            stmt.bindString(51, cardSN);
        }
 
        // Closes the 52 parameters; the count must stay equal to the number of columns in
        // createTable.
        String PhoneDeviceCode = entity.getNote();
        if (PhoneDeviceCode != null) {
            stmt.bindString(52, PhoneDeviceCode);
        }
    }

    /**
     * The key is the first column of the row, so the read is at offset + 0, where offset is where
     * this entity's columns start in a possibly joined cursor.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL _id gives a null key instead of 0, so callers can tell "no key" apart from a real
        // row id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AuthTokenInfo readEntity(Cursor cursor, int offset) {
        // Arguments are passed in column order, offset + 0 through offset + 51, so the entity
        // constructor's parameter order must follow the table's column order exactly. Nullable
        // text columns are checked with isNull. NOT NULL int, boolean and text columns are read
        // directly. A boolean column holding 2 reads as getShort 2, and 2 != 0 gives true.
        AuthTokenInfo entity = new AuthTokenInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getInt(offset + 1), // userID
            cursor.getInt(offset + 2), // SiteID
            cursor.getInt(offset + 3), // allowOfflineDays
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // DeviceLastUpdateTime
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // UrlLC
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // AuthUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // tonkenListData
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // tonkenAnalyzeData
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // tonkenQrcodeData
            cursor.getShort(offset + 10) != 0, // fristSelect
            cursor.getShort(offset + 11) != 0, // authTokenType
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // authInfoNo
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // authInfoName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // aliasName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // authMethod
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // companyID
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // FirstName
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // LastName
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // mobilePhone
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // personEmail
            cursor.getString(offset + 21), // corporateKey
            cursor.getInt(offset + 22), // ccKey
            cursor.getString(offset + 23), // endUserKey
            cursor.getInt(offset + 24), // eucKey
            cursor.getInt(offset + 25), // wiegand
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // cardNumber
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // programmedNumber
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // facilityCode
            cursor.getShort(offset + 29) != 0, // tokenEnableBleMode
            cursor.getShort(offset + 30) != 0, // setEnableBleMode
            cursor.getShort(offset + 31) != 0, // tokenEnableQrcodeMode
            cursor.getShort(offset + 32) != 0, // setEnableQrcodeMode
            cursor.getShort(offset + 33) != 0, // tokenEnableVIP
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // pinPassword
            cursor.getShort(offset + 35) != 0, // hasTokenStartTimeUnlimited
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // tokenStartTime
            cursor.getShort(offset + 37) != 0, // hasTokenEndTimeUnlimited
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // tokenEndTime
            cursor.getShort(offset + 39) != 0, // canSetReaderName
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // settingPassword
            cursor.getShort(offset + 41) != 0, // hasReaderSettingUnlimited
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // readerSettingTime
            cursor.getInt(offset + 43), // swipedCount
            cursor.getShort(offset + 44) != 0, // hasReaderCountLimit
            cursor.getInt(offset + 45), // readerLimitCount
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // nfcFileId
            cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // nfcSecretKeyData
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // nfcSecretKeyNum
            cursor.getShort(offset + 49) != 0, // tokenDeactivate
            cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50), // cardSN
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51) // PhoneDeviceCode
        );
        // A newly allocated entity is returned for each call.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AuthTokenInfo entity, int offset) {
        // Refreshes an existing entity in place from the same column layout the constructor path
        // uses; each setter here must pair with the same offset as the matching constructor
        // argument, or a reload would shuffle fields.
        entity.setCardId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPunchIndex(cursor.getInt(offset + 1));
        entity.setPunchCount(cursor.getInt(offset + 2));
        entity.setAllowOfflineDays(cursor.getInt(offset + 3));
        // Offsets 4 to 9 are the nullable text columns DEVICE_LAST_UPDATE_TIME through
        // TONKEN_QRCODE_DATA; a NULL column sets the field to null, not to an empty string.
        entity.setDeviceLastUpdateTime(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setUserName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAuthUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAccessKey(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSecret(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setTonkenQrcodeData(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // Any non-zero stored value becomes true; for example a stored 1 gives getShort 1, and 1
        // != 0 gives true, while 0 gives false.
        entity.setEnabled(cursor.getShort(offset + 10) != 0);
        entity.setAutoSync(cursor.getShort(offset + 11) != 0);
        entity.setPhone(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setAuthInfoName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setAvatarUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setAuthMethod(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setAddress(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDeviceId(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setStartTime(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setEndTime(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setRemark(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // Offsets 21 and 23 are the NOT NULL key columns, so they are read without an isNull
        // check, matching the unconditional bindString calls.
        entity.setCorporateKey(cursor.getString(offset + 21));
        entity.setLimit(cursor.getInt(offset + 22));
        entity.setEndUserKey(cursor.getString(offset + 23));
        entity.setLevel(cursor.getInt(offset + 24));
        entity.setZone(cursor.getInt(offset + 25));
        entity.setCardNumber(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setCardNo(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setExtra(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        // Offsets 29 to 33 hold the five boolean mode columns, read in the same order bindValues
        // wrote them at indices 30 to 34.
        entity.setReminded(cursor.getShort(offset + 29) != 0);
        entity.setSynced(cursor.getShort(offset + 30) != 0);
        entity.setLocked(cursor.getShort(offset + 31) != 0);
        entity.setVerified(cursor.getShort(offset + 32) != 0);
        entity.setOnline(cursor.getShort(offset + 33) != 0);
        entity.setBindInfo(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setHasTokenStartTimeUnlimited(cursor.getShort(offset + 35) != 0);
        entity.setTokenStartTime(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setHasTokenEndTimeUnlimited(cursor.getShort(offset + 37) != 0);
        entity.setTokenEndTime(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setDeleted(cursor.getShort(offset + 39) != 0);
        entity.setPosition(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setStored(cursor.getShort(offset + 41) != 0);
        entity.setRegion(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        // Offsets 43 and 45 are int columns and offset 44 is a boolean; together they mirror bind
        // indices 44 to 46.
        entity.setRetryCount(cursor.getInt(offset + 43));
        entity.setValid(cursor.getShort(offset + 44) != 0);
        entity.setTotal(cursor.getInt(offset + 45));
        entity.setNfcFileId(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setNfcSecretKeyData(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setNfcSecretKeyNum(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setTokenDeactivate(cursor.getShort(offset + 49) != 0);
        entity.setCardSN(cursor.isNull(offset + 50) ? null : cursor.getString(offset + 50));
        // Offset 51 is the last column, PHONE_DEVICE_CODE, matching bind index 52.
        entity.setNote(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
     }
    
    /** @inheritdoc */
    @Override
    protected final Long updateKeyAfterInsert(AuthTokenInfo entity, long rowId) {
        // Called after an insert with SQLite's row id; for example an entity inserted with a null
        // id that SQLite assigns row 7 gets setCardId(7), so later updates and deletes find that
        // row.
        entity.setCardId(rowId);
        // The same id is returned as the entity's key for greenDAO's identity tracking.
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AuthTokenInfo entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getCardId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(AuthTokenInfo entity) {
        // Unlike getKey, this dereferences the entity directly, so it must be called with a
        // non-null entity; it reports true once an id has been set or assigned after insert.
        return entity.getCardId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class run UPDATE statements for this table, binding through
        // bindValues with the key from getKey.
        return true;
    }
    
}
