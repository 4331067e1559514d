/*
 * Keeps authorization tokens and punch records in two greenDAO tables and answers queries about
 * them through static methods. initDaos must run first, since every other method reads the two
 * static DAO fields it fills. Most token queries keep only rows whose AuthTokenType is true. The
 * ForMode lookup and hasReaderNameToken flip that filter to false in test mode, and
 * findFirstInactiveToken asks for false. Inserting or deleting a token through the AuthTokenInfo
 * overloads rewrites the stored token count in SharedPrefs, while updates and punch-record writes
 * leave it alone.
 */
package app.local;

import android.text.TextUtils;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfoDao;
import com.bluetooth.btcardsdk.greendao.PunchCardRecordInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

import config.AppConstants;
import config.AppSettings;
import db.DaoManager;
import db.PunchCardRecord;
import token.TokenManager;

/**
 * Holds no instance state; every member is static and shares the two DAO fields.
 */
public class AuthTokenDb {

    /**
     * Set only by initDaos and null until then, so punch-record calls made earlier fail with a
     * NullPointerException; the savePunchRecord overloads swallow it.
     */
    public static PunchCardRecordInfoDao punchCardDao;
    /**
     * Set only by initDaos; every token read and write goes through it, so it must be set before
     * any of them.
     */
    public static AuthTokenInfoDao authTokenDao;

    /**
     * Must be called before any other method here; it takes both DAOs from DaoManager's current
     * DaoSession.
     */
    public static void initDaos() {
        punchCardDao = DaoManager.getInstance().getDaoSession().getPunchCardRecordInfoDao();
        authTokenDao = DaoManager.getInstance().getDaoSession().getAuthTokenInfoDao();
    }

    /**
     * insertOrReplace makes a token with an existing key overwrite that row instead of failing,
     * then the SharedPrefs count is refreshed. Null is ignored and leaves the count untouched.
     */
    protected static void insertAuthToken(AuthTokenInfo authTokenInfo) {
        if (authTokenInfo != null) {
            authTokenDao.insertOrReplace(authTokenInfo);
            countTokens();
        }
    }

    /**
     * Also insertOrReplace, so a record with an existing key replaces that row; null is a no-op
     * and the token count is never touched here.
     */
    public static void insertPunchRecord(PunchCardRecord punchCardRecord) {
        if (punchCardRecord != null) {
            punchCardDao.insertOrReplace(punchCardRecord);
        }
    }

    /**
     * A punch at this reader. The record is stamped with the current time
     * and marked valid. Exceptions are printed and swallowed, so callers get no failure signal.
     */
    public static void savePunchRecord(String readerName, String readerAddress) {
        try {
            PunchCardRecord punchCardRecord = new PunchCardRecord();
            punchCardRecord.setReaderName(readerName);
            punchCardRecord.setReaderAddress(readerAddress);
            // PunchData holds the timestamp string, and listPunchRecords sorts on this text.
            punchCardRecord.setPunchData(BleUtil.getCurrentDateTimeString());
            punchCardRecord.setPunchState(true);
            insertPunchRecord(punchCardRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A null or empty readerAddress falls back to the connected device's address. If that lookup
     * throws, the passed value is kept and the record is still written. NFC punches record "NFC"
     * instead of the device name.
     */
    public static void savePunchRecord(String readerAddress, boolean isNfcCard) {
        try {
            if (TextUtils.isEmpty(readerAddress)) {
                readerAddress = BluetoothConnectManager.getInstance().bluetoothService.currentAddress;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            PunchCardRecord punchCardRecord = new PunchCardRecord();
            // getDeviceName and getAuthInfo run inside this try, so if either throws, the catch
            // drops the whole record; insertPunchRecord is the last step, so nothing partial is
            // written.
            punchCardRecord.setReaderName(isNfcCard ? "NFC" : BluetoothConnectManager.getInstance().getDeviceName());
            punchCardRecord.setReaderAddress(readerAddress);
            punchCardRecord.setPunchData(BleUtil.getCurrentDateTimeString());
            punchCardRecord.setPunchState(true);
            // The record's end date: that of the authorization the reader accepted (none for NFC).
            AuthTokenInfo used = isNfcCard ? null : BluetoothConnectManager.getInstance().getAuthInfo();
            punchCardRecord.setPunchDescribe(used == null ? "" : used.getTokenEndTime());
            insertPunchRecord(punchCardRecord);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The number of stored tokens, as About and the token details show it (KEY_AUTH_TAG_COUNT). */
    private static void countTokens() {
        // The long from countAuthTokens is narrowed to int, and it counts only AuthTokenType true
        // rows, so rows of the other type never show up in the stored number.
        SharedPrefs.putInt(AppConstants.KEY_AUTH_TAG_COUNT, (int) countAuthTokens());
    }

    /**
     * Writes changes to an existing row by its key; unlike insert and delete, it leaves the
     * SharedPrefs count as it is.
     */
    public static void updateAuthToken(AuthTokenInfo authTokenInfo) {
        if (authTokenInfo != null) {
            authTokenDao.update(authTokenInfo);
        }
    }

    /**
     * Deletes by the entity's key and refreshes the stored count; null is ignored.
     */
    protected static void deleteAuthToken(AuthTokenInfo authTokenInfo) {
        if (authTokenInfo != null) {
            authTokenDao.delete(authTokenInfo);
            countTokens();
        }
    }

    /** Deletes the token with these keys; false when there is none. */
    public static boolean deleteAuthToken(String corporateKey, String endUserKey) {
        // findAuthTokenByKeys only sees AuthTokenType true rows and returns the first match, so at
        // most one row goes per call. With no match, the null passes through as a no-op and false
        // comes back.
        AuthTokenInfo authTokenInfo = findAuthTokenByKeys(corporateKey, endUserKey);
        deleteAuthToken(authTokenInfo);
        return authTokenInfo != null;
    }

    /** Stores token data a transfer handed over as a cloud token of the server last scanned; false when not stored. */
    public static boolean importAuthToken(byte[] tokenData) {
        // Null or anything shorter than 32 bytes is refused before saveCloudToken runs, so nothing
        // is written.
        if (tokenData == null || tokenData.length < 32) {
            return false;
        }
        // The server URL and the offline-day allowance come from TokenManager's current state, not
        // from tokenData.
        TokenUtils.saveCloudToken(tokenData, TokenManager.getInstance().getServerUrl(), TokenManager.getInstance().getAllowOfflineDays());
        // Success is judged by looking the bytes back up. The result is true when any row holds
        // them in Base64Codec form, whatever its AuthTokenType, so data stored before this call
        // also gives true.
        return hasTokenListData(tokenData);
    }

    public static void deletePunchRecord(PunchCardRecord punchCardRecord) {
        if (punchCardRecord != null) {
            punchCardDao.delete(punchCardRecord);
        }
    }

    /**
     * greenDAO ANDs the where conditions and adds the whereOr group as one more AND term, so this
     * reads AuthTokenType true AND (AuthMethod "4" OR "5").
     */
    public static List<AuthTokenInfo> listAuthTokensByMethod45() {
        QueryBuilder<AuthTokenInfo> query = authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true));
        return query.whereOr(AuthTokenInfoDao.Properties.AuthMethod.eq("4"), AuthTokenInfoDao.Properties.AuthMethod.eq("5")).list();
    }

    public static List<AuthTokenInfo> listAuthTokensMethod5() {
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true), AuthTokenInfoDao.Properties.AuthMethod.eq("5")).list();
    }

    /**
     * Both notEq terms are ANDed with the type filter, giving AuthMethod neither "4" nor "5".
     * Under SQL comparison, rows whose AuthMethod is null match neither this query nor
     * listAuthTokensByMethod45.
     */
    public static List<AuthTokenInfo> listAuthTokensNotMethod45() {
        QueryBuilder<AuthTokenInfo> query = authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true));
        return query.where(AuthTokenInfoDao.Properties.AuthMethod.notEq("4"), AuthTokenInfoDao.Properties.AuthMethod.notEq("5")).list();
    }

    public static List<AuthTokenInfo> listAuthTokensMethod3() {
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true), AuthTokenInfoDao.Properties.AuthMethod.eq("3")).list();
    }

    public static List<PunchCardRecord> listPunchRecords() {
        // Sorted descending on the PunchData text rather than a date column, so the order is that
        // of the timestamp strings. There is no filter, so every record is returned.
        return punchCardDao.queryBuilder().orderDesc(PunchCardRecordInfoDao.Properties.PunchData).list();
    }

    public static List<AuthTokenInfo> listAuthTokens() {
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true)).list();
    }

    /**
     * CcKey and EucKey are compared as integers. With several matches, the first row of an
     * unordered query is returned; with none, null.
     */
    public static AuthTokenInfo findAuthToken(int groupId, int memberId) {
        List<AuthTokenInfo> authTokenInfos = authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true), AuthTokenInfoDao.Properties.CcKey.eq(Integer.valueOf(groupId)), AuthTokenInfoDao.Properties.EucKey.eq(Integer.valueOf(memberId))).list();
        if (authTokenInfos == null || authTokenInfos.size() <= 0) {
            return null;
        }
        return authTokenInfos.get(0);
    }

    public static AuthTokenInfo findFirstInactiveToken() {
        // Looks only at rows whose AuthTokenType is false and returns the first one found, or null
        // if there are none.
        List<AuthTokenInfo> authTokenInfos = authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(false)).list();
        if (authTokenInfos == null || authTokenInfos.size() <= 0) {
            return null;
        }
        return authTokenInfos.get(0);
    }

    /**
     * Same condition as listAuthTokensByMethod45, but counted in SQL without loading the rows.
     */
    public static long countAuthTokensByMethod45() {
        QueryBuilder<AuthTokenInfo> query = authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true));
        return query.whereOr(AuthTokenInfoDao.Properties.AuthMethod.eq("4"), AuthTokenInfoDao.Properties.AuthMethod.eq("5")).count();
    }

    public static AuthTokenInfo findFirstSelectedToken() {
        // Needs AuthTokenType true and FristSelect true; the first row found is returned, or null
        // when none is flagged.
        List<AuthTokenInfo> authTokenInfos = authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true), AuthTokenInfoDao.Properties.FristSelect.eq(true)).list();
        if (authTokenInfos == null || authTokenInfos.size() <= 0) {
            return null;
        }
        return authTokenInfos.get(0);
    }

    public static long countAuthTokens() {
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true)).count();
    }

    public static AuthTokenInfo findAuthTokenByKeys(String companyKey, String userKey) {
        // Both keys must match as strings; the first AuthTokenType true row wins, and null comes
        // back when none matches.
        List<AuthTokenInfo> authTokenInfos = authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true), AuthTokenInfoDao.Properties.CorporateKey.eq(companyKey), AuthTokenInfoDao.Properties.EndUserKey.eq(userKey)).list();
        if (authTokenInfos == null || authTokenInfos.size() <= 0) {
            return null;
        }
        return authTokenInfos.get(0);
    }

    public static AuthTokenInfo findFirstSelectedTokenForMode() {
        // The type filter follows the mode: when isTestMode is true it looks for AuthTokenType
        // false rows, otherwise for true rows, in both cases with FristSelect set.
        List<AuthTokenInfo> authTokenInfos = authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(Boolean.valueOf(!AppSettings.isTestMode())), AuthTokenInfoDao.Properties.FristSelect.eq(true)).list();
        if (authTokenInfos == null || authTokenInfos.size() <= 0) {
            return null;
        }
        return authTokenInfos.get(0);
    }

    public static boolean hasReaderNameToken(int groupId, int memberId) {
        // Uses the same test-mode switch on AuthTokenType. All of groupId, memberId and
        // CanSetReaderName must match.
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(Boolean.valueOf(!AppSettings.isTestMode())), AuthTokenInfoDao.Properties.CcKey.eq(Integer.valueOf(groupId)), AuthTokenInfoDao.Properties.EucKey.eq(Integer.valueOf(memberId)), AuthTokenInfoDao.Properties.CanSetReaderName.eq(true)).count() > 0;
    }

    public static boolean hasAuthTokensByMethod45() {
        QueryBuilder<AuthTokenInfo> query = authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true));
        return query.whereOr(AuthTokenInfoDao.Properties.AuthMethod.eq("4"), AuthTokenInfoDao.Properties.AuthMethod.eq("5")).count() > 0;
    }

    public static boolean hasMethod1Token() {
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true), AuthTokenInfoDao.Properties.AuthMethod.eq("1")).count() > 0;
    }

    public static boolean hasMethod2Token() {
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true), AuthTokenInfoDao.Properties.AuthMethod.eq("2")).count() > 0;
    }

    public static boolean hasAuthTokens() {
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true)).count() > 0;
    }

    public static boolean hasTokenForUser(String companyKey, String userKey) {
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true), AuthTokenInfoDao.Properties.CorporateKey.eq(companyKey), AuthTokenInfoDao.Properties.EndUserKey.eq(userKey)).count() > 0;
    }

    public static boolean hasFirstSelectedToken() {
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true), AuthTokenInfoDao.Properties.FristSelect.eq(true)).count() > 0;
    }

    public static boolean hasTokenForCcKey(int groupId) {
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true), AuthTokenInfoDao.Properties.CcKey.eq(Integer.valueOf(groupId))).count() > 0;
    }

    public static boolean hasTokenForKeys(String corporateKey, String userKey) {
        // Unlike hasTokenForUser, this has no AuthTokenType filter, so a row of either type with
        // both keys counts.
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.CorporateKey.eq(corporateKey), AuthTokenInfoDao.Properties.EndUserKey.eq(userKey)).count() > 0;
    }

    public static boolean hasTokenForEucKey(int memberId) {
        return authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.AuthTokenType.eq(true), AuthTokenInfoDao.Properties.EucKey.eq(Integer.valueOf(memberId))).count() > 0;
    }

    public static boolean hasTokenListData(byte[] tokenListData) {
        // The bytes are Base64Codec-encoded and compared with the stored TonkenListData text
        // across both AuthTokenType values; the count is logged before the result is returned.
        long count = authTokenDao.queryBuilder().where(AuthTokenInfoDao.Properties.TonkenListData.eq(Base64Codec.encode(tokenListData))).count();
        LogUtil.d("SqlUtils", "hasTokenListData : " + count);
        return count > 0;
    }
}
