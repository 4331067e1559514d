/*
 * Holds a flat record of 52 values (ids, counters, flags, plain strings and time strings) with
 * get-prefixed getters and setters, and implements Android's Parcelable so it can be written to
 * and rebuilt from a Parcel. Three constructors fill it: the no-argument one keeps the field
 * initialisers, the full one sets each field from its arguments, and the protected Parcel one
 * reads back what writeToParcel wrote. Field declaration order, the full constructor's parameter
 * order and the parcel order are identical. A new field must therefore go into the same position
 * in all of them and in the reader too.
 */
package com.bluetooth.btcardsdk.greendao;

import android.os.Parcel;
import android.os.Parcelable;

public class AuthTokenInfo implements Parcelable {
    /**
     * Boxed Long so it can be null when no id is assigned; writeToParcel marks that case with a
     * presence byte instead of writing a long.
     */
    private Long cardId;
    /**
     * The initialisers on this and later fields only matter for the no-argument constructor; the
     * full and Parcel constructors assign each field, so their values win even when they are null
     * or 0.
     */
    private int punchIndex=0;
    private int punchCount=0;
    private int allowOfflineDays;
    /**
     * This and the String fields after it up to remark have no initialiser, so a default-built
     * object returns null from their getters rather than "".
     */
    private String DeviceLastUpdateTime;
    private String userName;
    private String AuthUrl;
    private String accessKey;
    private String secret;
    private String tonkenQrcodeData;
    private boolean enabled=false;
    /**
     * One of only two booleans that start as true, the other being synced; the remaining flags
     * start false.
     */
    private boolean autoSync= true;
    private String phone;
    private String authInfoName;
    private String avatarUrl;
    private String authMethod;
    private String address;
    private String deviceId;
    private String startTime;
    private String endTime;
    private String remark;

    /**
     * From here to the end of the field list, each String starts as "" and each int as 0, so a
     * default-built object gives empty values rather than null for this block.
     */
    private String corporateKey ="";
    private int limit=0;
    private String endUserKey ="";
    private int level=0;
    private int zone=0;
    private String cardNumber ="";
    private String cardNo ="";
    private String extra ="";
    private boolean reminded=false;
    private boolean synced = true;
    private boolean locked=false;
    private boolean verified=false;
    private boolean online=false;
    private String bindInfo="";
    /**
     * The unlimited flag and tokenStartTime are independent fields; this class never checks that
     * they agree, and the same holds for the end-time pair.
     */
    private boolean hasTokenStartTimeUnlimited=false;
    private String tokenStartTime ="";
    private boolean hasTokenEndTimeUnlimited=false;
    private String tokenEndTime ="";
    private boolean deleted=false;
    private String position ="";
    private boolean stored=false;
    private String region ="";
    private int retryCount=0;
    private boolean valid=false;
    private int total=0;
    private String nfcFileId ="";
    private String nfcSecretKeyData ="";
    private String nfcSecretKeyNum ="";
    private boolean tokenDeactivate=false;
    private String cardSN ="";
    private String note ="";

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The boolean accessors in this class use the get prefix rather than is, so code that finds
     * accessors by name must use these names.
     */
    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public boolean getStored() {
        return stored;
    }

    public void setStored(boolean stored) {
        this.stored = stored;
    }

    public boolean getHasTokenEndTimeUnlimited() {
        return hasTokenEndTimeUnlimited;
    }

    public void setHasTokenEndTimeUnlimited(boolean hasTokenEndTimeUnlimited) {
        this.hasTokenEndTimeUnlimited = hasTokenEndTimeUnlimited;
    }


    public boolean getHasTokenStartTimeUnlimited() {
        return hasTokenStartTimeUnlimited;
    }

    public void setHasTokenStartTimeUnlimited(boolean hasTokenStartTimeUnlimited) {
        this.hasTokenStartTimeUnlimited = hasTokenStartTimeUnlimited;
    }

    /**
     * Returns the boxed value, so unboxing it into a long throws NullPointerException when no id
     * has been set.
     */
    public Long getCardId() {
        return cardId;
    }

    public void setCardId(Long cardId) {
        this.cardId = cardId;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getNfcFileId() {
        return nfcFileId;
    }

    public void setNfcFileId(String nfcFileId) {
        this.nfcFileId = nfcFileId;
    }

    public String getNfcSecretKeyData() {
        return nfcSecretKeyData;
    }

    public void setNfcSecretKeyData(String nfcSecretKeyData) {
        this.nfcSecretKeyData = nfcSecretKeyData;
    }

    public String getNfcSecretKeyNum() {
        return nfcSecretKeyNum;
    }

    public void setNfcSecretKeyNum(String nfcSecretKeyNum) {
        this.nfcSecretKeyNum = nfcSecretKeyNum;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getBindInfo() {
        return bindInfo;
    }

    public void setBindInfo(String bindInfo) {
        this.bindInfo = bindInfo;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public boolean getSynced() {
        return synced;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public boolean getVerified() {
        return verified;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public int getPunchCount() {
        return punchCount;
    }

    public void setPunchCount(int punchCount) {
        this.punchCount = punchCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public boolean getTokenDeactivate() {
        return tokenDeactivate;
    }

    public void setTokenDeactivate(boolean tokenDeactivate) {
        this.tokenDeactivate = tokenDeactivate;
    }

    public boolean getReminded() {
        return reminded;
    }

    public void setReminded(boolean reminded) {
        this.reminded = reminded;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getAllowOfflineDays() {
        return allowOfflineDays;
    }

    public String getTokenEndTime() {
        return tokenEndTime;
    }

    public void setTokenEndTime(String tokenEndTime) {
        this.tokenEndTime = tokenEndTime;
    }

    public String getAuthInfoName() {
        return authInfoName;
    }

    public String getTokenStartTime() {
        return tokenStartTime;
    }

    public void setTokenStartTime(String tokenStartTime) {
        this.tokenStartTime = tokenStartTime;
    }

    public String getPhone() {
        return phone;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getTonkenQrcodeData() {
        return tonkenQrcodeData;
    }

    public void setTonkenQrcodeData(String tonkenQrcodeData) {
        this.tonkenQrcodeData = tonkenQrcodeData;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getAuthMethod() {
        return authMethod;
    }

    public int getPunchIndex() {
        return punchIndex;
    }

    public void setPunchIndex(int punchIndex) {
        this.punchIndex = punchIndex;
    }

    public boolean getAutoSync() {
        return autoSync;
    }

    public int getZone() {
        return zone;
    }

    public void setZone(int zone) {
        this.zone = zone;
    }

    public String getAuthUrl() {
        return AuthUrl;
    }

    /**
     * Keeps the field initialisers: the first block of Strings comes out null and the block from
     * corporateKey on comes out "" until setters change them.
     */
    public AuthTokenInfo() {
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setAllowOfflineDays(int allowOfflineDays) {
        this.allowOfflineDays = allowOfflineDays;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setAuthInfoName(String authInfoName) {
        this.authInfoName = authInfoName;
    }

    public String getCardSN() {
        return cardSN;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getLimit() {
        return limit;
    }

    public void setAuthMethod(String authMethod) {
        this.authMethod = authMethod;
    }

    public String getAddress() {
        return address;
    }

    public void setAutoSync(boolean autoSync) {
        this.autoSync = autoSync;
    }

    public String getCorporateKey() {
        return corporateKey;
    }

    public void setAuthUrl(String AuthUrl) {
        this.AuthUrl = AuthUrl;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public void setCardSN(String cardSN) {
        this.cardSN = cardSN;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDeviceLastUpdateTime() {
        return DeviceLastUpdateTime;
    }

    public void setCorporateKey(String corporateKey) {
        this.corporateKey = corporateKey;
    }

    public void setDeviceLastUpdateTime(String DeviceLastUpdateTime) {
        this.DeviceLastUpdateTime = DeviceLastUpdateTime;
    }

    public String getEndUserKey() {
        return endUserKey;
    }

    public void setEndUserKey(String endUserKey) {
        this.endUserKey = endUserKey;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Returns 0 because no field holds a file descriptor, so the CONTENTS_FILE_DESCRIPTOR bit is
     * never reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Takes one argument per field in declaration order, which is also the parcel order. Because
     * it is positional, two swapped adjacent String or boolean arguments still compile, so check
     * callers against this list when changing it.
     */
    public AuthTokenInfo(Long cardId, int punchIndex, int punchCount, int allowOfflineDays
            , String DeviceLastUpdateTime, String userName
            , String AuthUrl, String accessKey, String secret, String tonkenQrcodeData
            , boolean enabled, boolean autoSync
            , String phone, String authInfoName, String avatarUrl, String authMethod, String address
            , String deviceId, String startTime, String endTime, String remark, String corporateKey, int limit
            , String endUserKey, int level, int zone, String cardNumber, String cardNo, String extra, boolean reminded
            , boolean synced, boolean locked, boolean verified, boolean online, String bindInfo, boolean hasTokenStartTimeUnlimited
            , String tokenStartTime, boolean hasTokenEndTimeUnlimited, String tokenEndTime, boolean deleted, String position
            , boolean stored, String region, int retryCount, boolean valid, int total
            , String nfcFileId, String nfcSecretKeyData, String nfcSecretKeyNum, boolean tokenDeactivate, String cardSN, String note) {
        // Plain assignments with no null check or trimming, so a null String argument replaces the
        // "" initialiser of fields from corporateKey on.
        this.cardId = cardId;
        this.punchIndex = punchIndex;
        this.punchCount = punchCount;
        this.allowOfflineDays = allowOfflineDays;
        this.DeviceLastUpdateTime = DeviceLastUpdateTime;
        this.userName = userName;
        this.AuthUrl = AuthUrl;
        this.accessKey = accessKey;
        this.secret = secret;
        this.tonkenQrcodeData = tonkenQrcodeData;
        this.enabled = enabled;
        this.autoSync = autoSync;
        this.phone = phone;
        this.authInfoName = authInfoName;
        this.avatarUrl = avatarUrl;
        this.authMethod = authMethod;
        this.address = address;
        this.deviceId = deviceId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.remark = remark;

        this.corporateKey = corporateKey;
        this.limit = limit;
        this.endUserKey = endUserKey;
        this.level = level;
        this.zone = zone;
        this.cardNumber = cardNumber;
        this.cardNo = cardNo;
        this.extra = extra;
        this.reminded = reminded;
        this.synced = synced;
        this.locked = locked;
        this.verified = verified;
        this.online = online;
        this.bindInfo = bindInfo;
        this.hasTokenStartTimeUnlimited = hasTokenStartTimeUnlimited;
        this.tokenStartTime = tokenStartTime;
        this.hasTokenEndTimeUnlimited = hasTokenEndTimeUnlimited;
        this.tokenEndTime = tokenEndTime;
        this.deleted = deleted;
        this.position = position;

        this.stored = stored;
        this.region = region;
        this.retryCount = retryCount;
        this.valid = valid;
        this.total = total;
        this.nfcFileId = nfcFileId;
        this.nfcSecretKeyData = nfcSecretKeyData;
        this.nfcSecretKeyNum = nfcSecretKeyNum;
        this.tokenDeactivate = tokenDeactivate;
        this.cardSN = cardSN;
        this.note = note;
    }


    /**
     * Writes values in a fixed order that the Parcel constructor reads back in the same order and
     * with the same types. Parcel stores no field names, so a reordered or skipped write shifts
     * each later read onto the wrong value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeLong cannot express null, so a 0 byte marks a missing cardId and a 1 byte is
        // followed by the value: for cardId 42 the parcel gets 1 then 42L, for null just 0.
        if (cardId == null) {
            dest.writeByte((byte) (0));
        } else {
            dest.writeByte((byte) (1));
            dest.writeLong(cardId);
        }
        // The three counters are written with writeInt and must be read with readInt in the same
        // slots, straight after the cardId data.
        dest.writeInt(this.punchIndex);
        dest.writeInt(this.punchCount);
        dest.writeInt(this.allowOfflineDays);
        // writeString accepts null, so the String fields need no guard; readString returns null
        // for them on the other side.
        dest.writeString(this.DeviceLastUpdateTime);
        dest.writeString(this.userName);
        dest.writeString(this.AuthUrl);
        dest.writeString(this.accessKey);
        dest.writeString(this.secret);
        dest.writeString(this.tonkenQrcodeData);
        // Each boolean goes out as a single byte, 1 for true and 0 for false, matching the
        // reader's non-zero test.
        dest.writeByte(this.enabled ? (byte) 1 : (byte) 0);
        dest.writeByte(this.autoSync ? (byte) 1 : (byte) 0);
        dest.writeString(this.phone);
        dest.writeString(this.authInfoName);
        dest.writeString(this.avatarUrl);
        dest.writeString(this.authMethod);
        dest.writeString(this.address);
        dest.writeString(this.deviceId);
        dest.writeString(this.startTime);
        dest.writeString(this.endTime);
        dest.writeString(this.remark);
        dest.writeString(this.corporateKey);
        // limit sits between two Strings; a writer and reader that disagree on the type here would
        // misalign every value after it.
        dest.writeInt(this.limit);
        dest.writeString(this.endUserKey);
        dest.writeInt(this.level);
        dest.writeInt(this.zone);
        dest.writeString(this.cardNumber);
        dest.writeString(this.cardNo);
        dest.writeString(this.extra);
        dest.writeByte(this.reminded ? (byte) 1 : (byte) 0);
        dest.writeByte(this.synced ? (byte) 1 : (byte) 0);
        dest.writeByte(this.locked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.verified ? (byte) 1 : (byte) 0);
        dest.writeByte(this.online ? (byte) 1 : (byte) 0);
        dest.writeString(this.bindInfo);
        dest.writeByte(this.hasTokenStartTimeUnlimited ? (byte) 1 : (byte) 0);
        dest.writeString(this.tokenStartTime);
        dest.writeByte(this.hasTokenEndTimeUnlimited ? (byte) 1 : (byte) 0);
        dest.writeString(this.tokenEndTime);
        dest.writeByte(this.deleted ? (byte) 1 : (byte) 0);
        dest.writeString(this.position);
        dest.writeByte(this.stored ? (byte) 1 : (byte) 0);
        dest.writeString(this.region);
        dest.writeInt(this.retryCount);
        dest.writeByte(this.valid ? (byte) 1 : (byte) 0);
        dest.writeInt(this.total);
        dest.writeString(this.nfcFileId);
        dest.writeString(this.nfcSecretKeyData);
        dest.writeString(this.nfcSecretKeyNum);
        dest.writeByte(this.tokenDeactivate ? (byte) 1 : (byte) 0);
        dest.writeString(this.cardSN);
        // note is the last value written and must stay the last value read in the Parcel
        // constructor.
        dest.writeString(this.note);
    }

    /**
     * Rebuilds an object from writeToParcel output by reading each value in the same order and
     * type. It is protected, so code outside the package and subclasses goes through CREATOR
     * instead.
     */
    protected AuthTokenInfo(Parcel in) {
        // Reads the presence byte first and consumes the long only when that byte is non-zero,
        // which keeps later reads aligned with what was written.
        cardId = in.readByte() == 0 ? null : in.readLong();
        this.punchIndex = in.readInt();
        this.punchCount = in.readInt();
        this.allowOfflineDays = in.readInt();
        this.DeviceLastUpdateTime = in.readString();
        this.userName = in.readString();
        this.AuthUrl = in.readString();
        this.accessKey = in.readString();
        this.secret = in.readString();
        this.tonkenQrcodeData = in.readString();
        // Any non-zero byte reads as true, so the 1 or 0 written by writeToParcel round-trips
        // exactly.
        this.enabled = in.readByte() != 0;
        this.autoSync = in.readByte() != 0;
        this.phone = in.readString();
        this.authInfoName = in.readString();
        this.avatarUrl = in.readString();
        this.authMethod = in.readString();
        this.address = in.readString();
        this.deviceId = in.readString();
        this.startTime = in.readString();
        this.endTime = in.readString();
        this.remark = in.readString();
        // These assignments replace the field defaults, so a corporateKey written as null comes back
        // null, not "".
        this.corporateKey = in.readString();
        this.limit = in.readInt();
        this.endUserKey = in.readString();
        this.level = in.readInt();
        this.zone = in.readInt();
        this.cardNumber = in.readString();
        this.cardNo = in.readString();
        this.extra = in.readString();
        this.reminded = in.readByte() != 0;
        this.synced = in.readByte() != 0;
        this.locked = in.readByte() != 0;
        this.verified = in.readByte() != 0;
        this.online = in.readByte() != 0;
        this.bindInfo = in.readString();
        this.hasTokenStartTimeUnlimited = in.readByte() != 0;
        this.tokenStartTime = in.readString();
        this.hasTokenEndTimeUnlimited = in.readByte() != 0;
        this.tokenEndTime = in.readString();
        this.deleted = in.readByte() != 0;
        this.position = in.readString();
        this.stored = in.readByte() != 0;
        this.region = in.readString();
        this.retryCount = in.readInt();
        this.valid = in.readByte() != 0;
        this.total = in.readInt();
        this.nfcFileId = in.readString();
        this.nfcSecretKeyData = in.readString();
        this.nfcSecretKeyNum = in.readString();
        this.tokenDeactivate = in.readByte() != 0;
        this.cardSN = in.readString();
        this.note = in.readString();
    }

    /**
     * Android looks up this public static CREATOR field to rebuild AuthTokenInfo objects from a
     * Parcel; renaming or removing it makes unparcelling fail at run time.
     */
    public static final Parcelable.Creator<AuthTokenInfo> CREATOR = new Parcelable.Creator<AuthTokenInfo>() {
        @Override
        public AuthTokenInfo createFromParcel(Parcel source) {
            // Delegates to the protected Parcel constructor, which performs the ordered reads.
            return new AuthTokenInfo(source);
        }

        @Override
        public AuthTokenInfo[] newArray(int size) {
            // Used when an array of these objects is read from a Parcel; each slot starts as null
            // until filled.
            return new AuthTokenInfo[size];
        }
    };
}
