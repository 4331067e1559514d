/*
 * Static helpers for a Bluetooth LE card-reader client. Raw advertisement bytes go through
 * parseScanRecord into a ScanRecord, and toDeviceInfo turns that into a ReaderStatus whose
 * version-gated fields come from bit fields of the first five manufacturer bytes. Native routines
 * get the device-derived ID bytes from getImeiBytes; their outputs are cut into fixed-size chunks
 * (10, 16, 18 or 11 bytes) or wrapped in frames that carry an XOR checksum. Small persistent state
 * lives in SharedPrefs under AppConstants keys: counter, flags, token, phone codes, call times and
 * the saved time that starts a seven-day window. cachedDeviceId is shared by every ID-based helper
 * here, and lastActionTime backs the one-second limit in isRateLimited.
 */
package com.bluetooth.btcardsdk.bluetoothutils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.local.Base64Codec;
import app.local.LogUtil;
import app.local.SharedPrefs;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import util.MathUtil;

import config.AppConstants;
import config.AppSettings;

import model.BleCheckResult;
import model.DeviceFlags;
import model.ReaderState;
import model.ReaderStatus;

public class BleUtil {
    /**
     * Time in milliseconds of the last call that isRateLimited let through. It starts at 0, so the
     * first call always passes, and rejected calls never update it.
     */
    private static long lastActionTime;
    /**
     * Filled lazily by getImeiBytes and then returned unchanged. It is public and mutable, so
     * assigning it changes the ID bytes passed to every native routine called from this class, and
     * setting it to null forces a new read from the secure settings.
     */
    public static byte[] cachedDeviceId;

    // 获取固件OSDP随机数据块列表
    public static List<byte[]> getOsdpRandomDataChunks() {
        List<byte[]> list = new ArrayList();
        // Only the first 20 bytes of the native result are used, as two 10-byte arrays (bytes 0-9
        // and 10-19). Anything beyond 20 is dropped, and a shorter result throws
        // ArrayIndexOutOfBoundsException to the caller.
        byte[] randomData = getFirmOsdpRandomData();

        int index = 0;
        for (int i = 0; i < 2; i++) {
            byte[] arr = new byte[10];
            for (int k = 0; k < 10; k++) {
                arr[k] = randomData[index];
                index++;
            }
            list.add(arr);
        }

        return list;
    }

    // 获取随机数据块列表
    public static List<byte[]> getRandomDataChunks(byte b, byte b2) {
        List<byte[]> list = new ArrayList();
        // Same two-chunk split as getOsdpRandomDataChunks: the result must hold at least 20 bytes
        // and only bytes 0-19 are kept.
        byte[] randomDataObj = getFirmRandomData(b, b2);

        int index = 0;
        for (int i = 0; i < 2; i++) {
            byte[] arr = new byte[10];
            for (int k = 0; k < 10; k++) {
                arr[k] = randomDataObj[index];
                index++;
            }
            list.add(arr);
        }

        return list;
    }

    // 获取随机数据
    public static byte[] getRandomData(byte b, byte b2) {
        // A direct pass-through, identical to getRandomBytes; neither adds any processing to the
        // native result.
        return getFirmRandomData(b, b2);
    }

    // 构建固定的手机代码字符串
    public static String buildFixPhoneCode() {
        byte[] imeiBytes = getImeiBytes();
        List<byte[]> retArr = new ArrayList();
        // The list exists only to hold one element, which is read back at once by get(0).
        retArr.add(getFixPhoneCode(imeiBytes, imeiBytes.length));

        byte[] code = retArr.get(0);
        // XOR of every byte of the code, e.g. {0x01, 0x02, 0x04} gives 0x07. An empty code array
        // would throw at code[0].
        byte xorSum = code[0];
        for (int i = 1; i < code.length; i++) {
            xorSum ^= code[i];
        }

        String codeBase64 = Base64Codec.encode(code);
        String xorBase64 = Base64Codec.encode(new byte[]{xorSum});
        String str = "FixPhoneCode";
        // The full string, including the device-derived code, goes to the debug log under the tag
        // FixPhoneCode.
        LogUtil.debug(str, str + ":" + "BTAN#" + codeBase64 + "#" + xorBase64);
        return "BTAN#" + codeBase64 + "#" + xorBase64;
    }

    // 获取设备ID字节数组（缓存），不足8位时补0
    private static byte[] getImeiBytes() {
        // Once the array is built it is reused on every call, so the secure setting is read at
        // most once unless cachedDeviceId is cleared.
        if (cachedDeviceId != null) {
            return cachedDeviceId;
        }

        // Uses SharedPrefs.context, so that context must be set before the first call. The value
        // is used directly with length(), so it must not be null here.
        String imei = Settings.Secure.getString(SharedPrefs.context.getContentResolver(), "android_id");
        int len = imei.length();
        // Short IDs are right-padded with '0' to eight characters, e.g. "abc12" becomes
        // "abc12000". Longer IDs are kept whole, so the array length is the larger of the ID
        // length and 8.
        if (len < 8) {
            int diff = 8 - len;
            for (int i = 0; i < diff; i++) {
                imei = imei + "0";
            }
            len = 8;
        }

        cachedDeviceId = new byte[len];
        for (int i = 0; i < len; i++) {
            // Each char is narrowed to its low 8 bits, so a hex-style ID becomes its ASCII codes,
            // e.g. 'a' becomes 0x61.
            cachedDeviceId[i] = (byte) imei.charAt(i);
        }

        return cachedDeviceId;
    }

    // 从共享偏好读取计数器值
    public static int getStoredCounter() {
        String key = AppConstants.COUNTER_KEY;
        int count = 0;
        // Returns 0 when nothing was stored under COUNTER_KEY. The value is written by
        // saveCounter.
        return SharedPrefs.getIntDefault(key, count);
    }

    // 获取随机字节
    public static byte[] getRandomBytes(byte b, byte b2) {
        // The same pass-through as getRandomData.
        return getFirmRandomData(b, b2);
    }

    // 将ScanRecord转换为ReaderStatus
    public static ReaderStatus toDeviceInfo(BleUtil.ScanRecord scanRecord) {
        ReaderStatus deviceInfo = new ReaderStatus();
        // classId and firmwareVersion hold signed bytes. A version byte of 0x80 or more is
        // negative, so every version threshold below (20, 21, 22, 24, 32, 33) treats it as old
        // firmware.
        deviceInfo.classId = scanRecord.getFirstByte();
        deviceInfo.firmwareVersion = scanRecord.getSecondByte();
        // The fence type is bits 3-4 of the first byte. Example: 0xA8 (1010 1000) gives 1. The mask
        // keeps the result in 0..3 even though the byte is sign-extended.
        deviceInfo.fenceType = (scanRecord.getFirstByte() >> 3) & 3;
        deviceInfo.thirdByte = scanRecord.getThirdByte();
        deviceInfo.fourthByte = scanRecord.getFourthByte();
        deviceInfo.fifthByte = scanRecord.getFifthByte();
        deviceInfo.sixthByte = scanRecord.getSixthByte();
        // protocolVersion is the manufacturer payload length that parseScanRecord stored. It is 6
        // when all six bytes were read, and that value is what unlocks the label and smartRssi
        // block below.
        deviceInfo.protocolVersion = scanRecord.getScanLength();
        deviceInfo.readerId = scanRecord.getHexName();
        // Visible by default; hidden further down only when bit 7 of the third byte is set.
        deviceInfo.showInList = true;

        if (scanRecord.getSecondByte() >= 20) {
            // Bits 5-7 select which abilities are set. Example: 0xA8 >> 5 & 7 = 5, which sets
            // showToGo and shakeOpen.
            deviceInfo.subType = (scanRecord.getFirstByte() >> 5) & 7;
            DeviceFlags adapter = new DeviceFlags();
            int subType = deviceInfo.subType;
            if ((subType & 1) == 1) {
                adapter.showToGo = true;
            }
            if ((subType & 2) == 2) {
                adapter.directConnect = true;
            }
            if ((subType & 4) == 4) {
                adapter.shakeOpen = true;
            }
            deviceInfo.flags = adapter;
        } else if (deviceInfo.subType == 0) {
            // Below version 20, the abilities come from matching readerId (the hex of raw bytes 5
            // and 6) against the two header constants. Any other ID gets showToGo plus shakeOpen,
            // so showToGo is always set on this path.
            DeviceFlags adapter2 = new DeviceFlags();
            if (deviceInfo.readerId.equals(AppConstants.HEADER_TYPE_A)) {
                adapter2.showToGo = true;
            } else if (deviceInfo.readerId.equals(AppConstants.HEADER_TYPE_B)) {
                adapter2.showToGo = true;
                adapter2.directConnect = true;
            } else {
                adapter2.showToGo = true;
                adapter2.shakeOpen = true;
            }
            deviceInfo.flags = adapter2;
        }

        // This block must stay ahead of the range block, because smartRssi reads cardType and
        // cardType is only set here.
        if (scanRecord.getSecondByte() >= 32) {
            // Each bit of the fifth byte maps to one flag, from bit 0 (option) to bit 7 (flag7).
            // For example, 0x21 sets option and cardType and leaves the rest 0.
            deviceInfo.option = scanRecord.getFifthByte() & 1;
            deviceInfo.qrcodeSupport = (scanRecord.getFifthByte() >> 1) & 1;
            deviceInfo.timeSupport = (scanRecord.getFifthByte() >> 2) & 1;
            deviceInfo.parkSupport = (scanRecord.getFifthByte() >> 3) & 1;
            deviceInfo.swipeMode = (scanRecord.getFifthByte() >> 4) & 1;
            deviceInfo.cardType = (scanRecord.getFifthByte() >> 5) & 1;
            deviceInfo.flag6 = (scanRecord.getFifthByte() >> 6) & 1;
            deviceInfo.flag7 = (scanRecord.getFifthByte() >> 7) & 1;
        }

        // The length check makes sure the third byte was really read from a six-byte payload.
        // Otherwise it is still the 0 default from parseScanRecord.
        if (scanRecord.getSecondByte() >= 21 && scanRecord.getScanLength() >= 6) {
            if (((scanRecord.getThirdByte() >> 7) & 1) == 1) {
                deviceInfo.showInList = false;
            }
            // The low 2 bits of the first byte choose the first argument of MathUtil.compute: 0 →
            // 1, 1 → 3, 2 → 5. A value of 3 leaves smartRssi untouched.
            byte b = (byte) (scanRecord.getFirstByte() & 3);
            // The low 7 bits of the third byte give the label in tenths and also drive smartRssi.
            // For example, 0x8F gives b2 = 15, label 1.5 and MathUtil input 150, and its bit 7
            // hides the reader from the list.
            byte b2 = (byte) (scanRecord.getThirdByte() & 0x7f);
            double d = b2 / 10.0d;
            deviceInfo.label = d;
            // A zero value forces smartRssi to 0, whatever the mode bits in the first byte are.
            if (b2 == 0) {
                deviceInfo.smartRssi = 0;
            } else if (b == 0) {
                deviceInfo.smartRssi = MathUtil.compute(1, deviceInfo.cardType, b2 * 10);
            } else if (b == 1) {
                deviceInfo.smartRssi = MathUtil.compute(3, deviceInfo.cardType, b2 * 10);
            } else if (b == 2) {
                deviceInfo.smartRssi = MathUtil.compute(5, deviceInfo.cardType, b2 * 10);
            }
        }

        if (scanRecord.getSecondByte() >= 24) {
            deviceInfo.groupId = scanRecord.getFourthByte() & 15;
            // The high nibble is kept in place, not shifted. Example: 0xA5 gives groupId 5 and
            // memberId 0xA0 (160).
            deviceInfo.memberId = scanRecord.getFourthByte() & 240;
        }

        // These checks run last and overwrite the swipeMode read above. Below 22 it is 0, from 22
        // to 32 it is always 1, and only from 33 is it bit 4 of the fifth byte.
        if (scanRecord.getSecondByte() < 22) {
            deviceInfo.swipeMode = 0;
        }
        if (scanRecord.getSecondByte() >= 22 && scanRecord.getSecondByte() <= 32) {
            deviceInfo.swipeMode = 1;
        }
        if (scanRecord.getSecondByte() >= 33) {
            deviceInfo.swipeMode = (scanRecord.getFifthByte() >> 4) & 1;
        }

        return deviceInfo;
    }

    // 判断日期是否早于现在
    public static boolean isDateBeforeNow(String dateStr) {
        // Null or empty input gives false. The literal "0" gives true without parsing, and
        // isDateAfterNow treats it the same way, so "0" counts as both before and after now.
        if (TextUtils.isEmpty(dateStr)) {
            return false;
        }

        String str = "0";
        if (dateStr.equals(str)) {
            return true;
        }

        boolean id = false ;
        // Parsing uses the device's default time zone and lenient rules, so out-of-range fields
        // roll over (month 13 becomes January of the next year). Text that does not match throws
        // ParseException, which is caught below and gives false.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = sdf.parse(dateStr);
            Date now = new Date();
            // The comparison is strict: a time equal to now to the millisecond is not before now.
            if (date.getTime() - now.getTime() < 0L) {
                id = true ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            id = false ;
        }

        return id;
    }

    // 判断日期是否晚于现在
    public static boolean isDateAfterNow(String dateStr) {
        if (TextUtils.isEmpty(dateStr)) {
            return false;
        }

        String str = "0";
        if (dateStr.equals(str)) {
            return true;
        }

        boolean id = false ;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = sdf.parse(dateStr);
            Date now = new Date();
            // The comparison is strict: a time equal to now gives false, just as in
            // isDateBeforeNow.
            if (date.getTime() - now.getTime() > 0L) {
                id = true ;
            }
        } catch (Exception e) {
            e.printStackTrace();
            id = false ;
        }

        return id;
    }

    // 解码令牌字符串
    private static byte[] decodeTokenString(String token) {
        String str = "BTAN#";
        String substring;
        byte[] bArr = null;
        // Only a string of exactly 50 characters starting with "BTAN#" is accepted. Characters 5
        // to 46 (42 hex digits) become 21 bytes, and the last three characters are ignored.
        // Anything else gives null, while non-hex digits inside make hexToBytes throw
        // NumberFormatException to the caller.
        if (token.startsWith(str) && token.length() == 50) {
            substring = token.substring(5, 47);
            bArr = hexToBytes(substring);
        }
        return bArr;
    }

    // 构建手机代码字符串
    public static String buildPhoneCodeString() {
        byte[] imeiBytes = getImeiBytes();
        String str = "BTAN#";
        SecureRandom rnd = new SecureRandom();
        // A new random byte is drawn on every call but used only when no code list has been stored
        // yet.
        int rand = rnd.nextInt() & 255;
        // The first call creates the code and stores it under PHONE_CODE_KEY. Later calls reuse
        // the stored code, so the returned string stays the same as long as that preference
        // survives.
        List<byte[]> phoneCodes = (List<byte[]>) SharedPrefs.getObject(AppConstants.PHONE_CODE_KEY);

        if (phoneCodes == null) {
            phoneCodes = new ArrayList();
            // Values 128-255 become negative bytes with the same bit pattern, e.g. 200 becomes
            // -56.
            byte randByte = (byte) (rand & 255);
            phoneCodes.add(getPhoneCode(imeiBytes, imeiBytes.length, randByte));
            SharedPrefs.putObject(AppConstants.PHONE_CODE_KEY, phoneCodes);
        }

        // Only the first stored code is used, even if the stored list holds more.
        byte[] code = phoneCodes.get(0);
        byte xorSum = code[0];
        for (int a = 1; a < code.length; a++) {
            xorSum ^= code[a];
        }

        String codeBase64 = Base64Codec.encode(code);
        String xorBase64 = Base64Codec.encode(new byte[]{xorSum});
        // Same "BTAN#<base64 code>#<base64 XOR byte>" layout as buildFixPhoneCode, but without the
        // debug log.
        return str + codeBase64 + "#" + xorBase64;
    }

    // 加密初始化数据分块
    public static List<byte[]> encodeInitDataChunks(List<byte[]> dataChunks, boolean flag) {
        byte[] imeiBytes = getImeiBytes();
        List<byte[]> result = null ;

        try {
            result = new ArrayList();
            byte[] allData = concatBytes(dataChunks);
            // The native call gets the concatenated chunks plus the device ID bytes. Its result
            // must be at least 192 bytes for the split below.
            byte[] encoded = encodeInitDataEx(allData, allData.length, imeiBytes, imeiBytes.length, flag);

            int pos = 0;
            // The result is split into 19 ten-byte chunks plus one 2-byte chunk, 192 bytes in all.
            // Bytes past 192 are dropped.
            for (int a = 0; a < 19; a++) {
                byte[] chunk = new byte[10];
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = encoded[pos + i];
                }
                pos += chunk.length;
                result.add(chunk);
            }

            byte[] finalChunk = new byte[2];
            for (int i = 0; i < finalChunk.length; i++) {
                finalChunk[i] = encoded[pos + i];
            }
            result.add(finalChunk);
        } catch (Exception e) {
            result = null ;
        }

        return result;
    }

    // 加密初始化数据
    public static List<byte[]> encodeInitData(byte[] data, boolean flag) {
        byte[] imeiBytes = getImeiBytes();
        List<byte[]> result = null;

        try {
            result = new ArrayList();
            // Same 19×10 + 2 split as encodeInitDataChunks, but from one array instead of a list
            // of chunks.
            byte[] encoded = encodeInitDataEx(data, data.length, imeiBytes, imeiBytes.length, flag);

            int pos = 0;
            for (int a = 0; a < 19; a++) {
                byte[] chunk = new byte[10];
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = encoded[pos + i];
                }
                pos += chunk.length;
                result.add(chunk);
            }

            byte[] finalChunk = new byte[2];
            for (int i = 0; i < finalChunk.length; i++) {
                finalChunk[i] = encoded[pos + i];
            }
            result.add(finalChunk);
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    // 加密读取器数据分块
    public static List<byte[]> encodeReaderDataChunks(List<byte[]> dataChunks) {
        List<byte[]> result = null ;

        try {
            result = new ArrayList();
            byte[] allData = concatBytes(dataChunks);
            int len = allData.length;
            byte[] encoded = encodeReaderData(allData, len);

            // The chunk count comes from the input length, not from the encoded length. For
            // example, 40 input bytes give two 16-byte chunks, and any encoded bytes after 32 are
            // dropped. A shorter encoded result throws, and the catch below turns that into null.
            for (int a = 0; a < len / 16; a++) {
                byte[] chunk = new byte[16];
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = encoded[a * 16 + i];
                }
                result.add(chunk);
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    // 加密读取器数据用于读取器
    public static List<byte[]> encodeReaderDataForReader(byte[] data, int[] keys, boolean flag) {
        List<byte[]> result = null;

        try {
            result = new ArrayList();
            int len = data.length;
            byte[] imeiBytes = getImeiBytes();
            byte[] encoded = encodeReaderDataforReader(data, len, imeiBytes, imeiBytes.length, keys, flag);

            int encodedLen = encoded.length;
            // Here the count comes from the encoded length, so a 36-byte result gives two chunks
            // and its last 4 bytes are dropped.
            for (int a = 0; a < encodedLen / 16; a++) {
                byte[] chunk = new byte[16];
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = encoded[a * 16 + i];
                }
                result.add(chunk);
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    // 加密读取器数据V3
    public static List<byte[]> encodeReaderDataV3Chunks(byte[] data, int[] keys, boolean flag) {
        List<byte[]> result = null ;

        try {
            result = new ArrayList<>();
            byte[] encoded = encodeReaderDataforReaderV3(data, data.length, keys, flag);

            int len = encoded.length;
            // Same 16-byte split as encodeReaderDataForReader, without device ID bytes. Bytes
            // after the last full multiple of 16 are dropped.
            for (int a = 0; a < len / 16; a++) {
                byte[] chunk = new byte[16];
                for (int i = 0; i < chunk.length; i++) {
                    chunk[i] = encoded[a * 16 + i];
                }
                result.add(chunk);
            }
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    // 判断是否推送标志
    public static boolean isPushedFlagSet() {
        String key = AppConstants.PUSHED_FLAG_KEY;
        boolean id = false;
        // Returns false when PUSHED_FLAG_KEY was never written; setPushedFlag writes it.
        return SharedPrefs.getBoolean(key, id);
    }

    // 获取进出模式：0 未开启，1 只允许进（出门后），2 只允许出（进门后）
    public static int getFenceMode() {
        // The stored counter is reported only while the pushed flag is set. Otherwise the mode is
        // 0, whatever counter value is saved.
        return isPushedFlagSet() ? getStoredCounter() : 0;
    }

    // 蓝牙链路是否已连接（服务已发现）
    public static boolean isConnected() {
        // Reads the singleton's field directly, with no locking here.
        return BluetoothConnectManager.getInstance().connected;
    }

    // 合并字节块
    public static byte[] concatChunks(List<byte[]> chunks, int totalLength) {
        // totalLength must be at least the sum of the chunk lengths, or the copy throws. If it is
        // larger, the tail stays zero. concatBytes works out the length itself instead.
        byte[] result = new byte[totalLength];
        int index = 0;
        int chunkCount = chunks.size();

        for (int i = 0; i < chunkCount; i++) {
            byte[] chunk = chunks.get(i);
            int chunkLen = chunks.get(i).length;

            for (int j = 0; j < chunkLen; j++) {
                result[index] = chunk[j];
                index++;
            }
        }

        return result;
    }

    // 格式化剩余时间
    public static String formatRemainingTime(Context context, int resId, boolean isExpired, Date expiredDate) {
        String result = "";
        try {
            // With isExpired, the countdown runs to expiredDate. Otherwise it counts down 604800
            // seconds (7 × 24 × 3600, seven days) from the time saved by saveCurrentTime.
            long currentTime = System.currentTimeMillis();
            long remainingSeconds = 0;

            if (isExpired) {
                remainingSeconds = (expiredDate.getTime() - currentTime ) / 1000L;
            } else {
                // The stored Long is unboxed in the subtraction below. Any exception on this path,
                // like any other in the try, makes the method return an empty string.
                Long savedTime = SharedPrefs.getLong(AppConstants.SAVED_TIME_KEY);
                long unit = 604800L;
                remainingSeconds = unit - (currentTime - savedTime) / 1000L;
            }

            // Example: 93784 seconds gives 1 day, 7384 seconds left over, 2 hours and 3 minutes.
            // Negative values truncate toward zero, so -90 gives 0 days, 0 hours and -1 minute.
            int days = (int) (remainingSeconds / 24 / 60 / 60);
            long remainAfterDays = remainingSeconds - days * 24 * 60 * 60;
            int hours = (int) (remainAfterDays / 60 / 60);
            int minutes = (int) ((remainAfterDays - hours * 60 * 60) / 60);

            // The resource string must accept three integer arguments in the order days, hours,
            // minutes.
            String formatStr = context.getResources().getString(resId);
            result = String.format(formatStr, days, hours, minutes);
        } catch (Exception e) {
            result = "";
            e.printStackTrace();
        }

        return result;
    }

    // 解码令牌字符串
    private static byte[] decodeTokenChunks(String token) {
        // The result is hexToBytes of the whole string, e.g. "0a1b" gives {0x0a, 0x1b}, with a
        // trailing odd character dropped.
        byte[] bytes = hexToBytes(token);
        byte[] chunk = new byte[10];
        int count = bytes.length / 10;

        for (int a = 0; a < count; a++) {
            for (int i = 0; i < chunk.length; i++) {
                chunk[i] = bytes[a * 10 + i];
            }
        }

        return bytes;
    }

    // 替换NFC令牌数据
    public static String decryptNfcToken(String token) {
        String result = null ;
        try {
            // The token is Base64-decoded, passed to the native routine with the device ID bytes,
            // and re-encoded as Base64. Any exception gives null.
            byte[] decoded = Base64Codec.decode(token);
            byte[] imeiBytes = getImeiBytes();
            byte[] encrypted = replaceNfcTokenData(decoded, imeiBytes, imeiBytes.length);
            result = Base64Codec.encodeString(encrypted);
        } catch (Exception e) {
            result = null;
        }

        return result;
    }

    // 获取保存的令牌
    public static String getSavedToken() {
        String key = AppConstants.TOKEN_KEY;
        String defaultValue = "";
        // An empty string means no token has been saved through saveToken.
        return SharedPrefs.getStringDefault(key, defaultValue);
    }

    // 构建数据包
    private static byte[] buildFramedPacket(byte[] header, byte[] payload, byte checkSum, byte trailer) {
        int headerLen = header.length;
        int payloadLen = payload.length;
        // Layout: header, then payload, then checkSum, then trailer. With the 3-byte header and
        // 14-byte payloads used by the NFC frame builders, every packet is 19 bytes.
        int totalLength = headerLen + payloadLen + 2;
        byte[] result = new byte[totalLength];

        int idx = 0;
        int i;
        // 添加header
        for (i = 0; i < headerLen; i++) {
            result[idx++] = header[i];
        }

        // 添加payload
        for (i = 0; i < payloadLen; i++) {
            result[idx++] = payload[i];
        }

        // checkSum 和 trailer
        result[totalLength - 2] = checkSum;
        result[totalLength - 1] = trailer;

        return result;
    }

    // 判断初始化标志是否设置
    public static boolean isInitFlagSet() {
        String key = AppConstants.INIT_FLAG_KEY;
        boolean id = false;
        // False until setInitFlag runs, which is the only writer here and only ever writes true.
        return SharedPrefs.getBoolean(key, id);
    }

    // 分割负载块
    public static List<byte[]> splitPayloadChunks(byte[] data) {
        List<byte[]> result = new ArrayList<>();
        int pos = 0;

        // Splits 32 bytes as 10, 10, 10 and 2. Bytes past index 31 are ignored, and input shorter
        // than 32 bytes throws.
        for (int a = 0; a < 4; a++) {
            int len = a == 3 ? 2 : 10;
            byte[] chunk = new byte[len];

            for (int i = 0; i < chunk.length; i++) {
                chunk[i] = data[pos++];
                // After the 32nd byte is copied, both loops stop. For exactly 32 bytes, this
                // happens right after byte 31 goes into the 2-byte chunk.
                if (pos >= 32) {
                    break;
                }
            }

            result.add(chunk);
            if (pos >= 32) {
                break;
            }
        }

        return result;
    }

    // 构建特殊块
    public static List<byte[]> buildSpecialChunks() {
        byte[] imeiBytes = getImeiBytes();
        // Uses the same 19×10 + 2 layout as encodeInitData, so the native result must be at least
        // 192 bytes. Unlike the encode helpers, there is no catch, so a short result throws to the
        // caller.
        byte[] special = createSpecialDataByImei(imeiBytes, imeiBytes.length);

        List<byte[]> result = new ArrayList<>();
        int pos = 0;

        for (int a = 0; a < 19; a++) {
            byte[] chunk = new byte[10];
            for (int i = 0; i < chunk.length; i++) {
                chunk[i] = special[pos];
                pos++;
            }
            result.add(chunk);
        }

        byte[] finalChunk = new byte[2];
        finalChunk[0] = special[pos];
        finalChunk[1] = special[pos + 1];
        result.add(finalChunk);

        return result;
    }

    // 判断是否在两秒内
    public static boolean isWithinTwoSeconds() {
        long currentTime = System.currentTimeMillis();
        long lastScanTime = AppSettings.getLastScanTime();
        // The limit is inclusive at 2000 ms. A last scan time in the future gives a negative
        // difference and also counts as within.
        return currentTime - lastScanTime <= 2000L ;
    }

    // AES128解密
    public static native byte[] aes128Decrypt(int keyLength, byte[] key, byte[] data);

    // AES128加密
    public static native byte[] aes128Encrypt(int keyLength, byte[] key, byte[] data);

    // AES256加密
    public static native byte[] aes256Encrypt(int keyLength, byte[] key, byte[] data);

    // 字节数组转换为十六进制字符串，空输入返回null
    public static String toHexString(byte[] data) {
        String result = null;
        // Null or empty input gives null, not "". Each byte becomes two lowercase hex digits, e.g.
        // {0x0A, 0xFF} gives "0aff".
        if (data != null && data.length > 0) {
            StringBuilder sb = new StringBuilder("");
            for (int a = 0; a < data.length; a++) {
                // Masking with 255 stops sign extension, so -1 becomes "ff" and not "ffffffff".
                String hex = Integer.toHexString(data[a] & 255);
                if (hex.length() < 2) {
                    sb.append(0);
                }
                sb.append(hex);
            }
            result = sb.toString().toLowerCase();
        }
        return result;
    }

    // 合并字节块列表
    public static byte[] concatBytes(List<byte[]> chunks) {
        // The total length is summed first, so the result fits exactly. An empty list gives an
        // empty array, and a null element throws.
        int totalLength = 0;
        int chunkCount = chunks.size();

        for (int a = 0; a < chunkCount; a++) {
            totalLength += chunks.get(a).length;
        }

        byte[] result = new byte[totalLength];
        int index = 0;

        chunkCount = chunks.size();
        for (int a = 0; a < chunkCount; a++) {
            int len = chunks.get(a).length;
            for (int i = 0; i < len; i++) {
                result[index++] = chunks.get(a)[i];
            }
        }
        return result;
    }

    // 判断时间是否过期
    public static boolean isTimeExpired(boolean isExpired, Date expiredDate) {
        // A null date gives false on both branches, even the one that never reads expiredDate.
        if (expiredDate == null) {
            return false;
        }

        Long currentTime = System.currentTimeMillis();

        // Despite the method name, the result is true while the entry is still valid: the expiry
        // is in the future, or its time is exactly 0.
        if (isExpired) {
            // 比较过期日期
            Long expired = expiredDate.getTime();
            return (currentTime - expired) < 0L
                    || expired == 0L;
        } else {
            // 比较保存时间
            Long savedTime = SharedPrefs.getLong(AppConstants.SAVED_TIME_KEY);
            // On the first call with nothing saved, the current time is stored, but the comparison
            // uses the old 0 value. The savedTime == 0 clause then makes the result true.
            if (savedTime == 0L) {
                saveCurrentTime();
            }
            // True while fewer than 604800 seconds (seven days) have passed since the saved time.
            return (currentTime - savedTime) / 1000L < 604800L
                    || savedTime == 0L;
        }
    }

    // 构建随机帧
    public static byte[] buildRandomFrame(byte type) {
        // The frame is 22 bytes: fixed values in bytes 0-2, 16 encoded bytes in 3-18, the random
        // byte in 19, the XOR of bytes 0-19 in byte 20, and a fixed value in byte 21.
        byte[] frame = new byte[22];
        frame[0] = 91;
        frame[1] = 22;
        frame[2] = -103;
        SecureRandom rnd = new SecureRandom();
        // Only the low 4 bits of this random byte go to the native routine as its key, but the
        // whole byte is stored in frame[19]. For example, 0xB7 passes key 7.
        byte randKey = (byte) (((byte) (rnd.nextInt() & 255)) & 255);

        // Only bytes 0-2 of the payload are set. Bytes 3-15 stay zero before encoding.
        byte[] payload = new byte[16];
        payload[0] = 1;
        payload[1] = type;
        payload[2] = 0;

        // The native result must hold at least 16 bytes, because all 16 are copied into the frame.
        byte[] encrypted = encodeReaderDataforReaderKey(payload, payload.length, (byte) (randKey & 15));

        // 复制加密数据到帧
        for (int a = 0; a < 16; a++) {
            frame[a + 3] = encrypted[a];
        }

        frame[19] = randKey;

        // 计算校验和
        byte checkSum = frame[0];
        // The checksum covers the fixed header, the encoded payload and the random byte, but not
        // the trailer.
        for (int a = 1; a < 20; a++) {
            checkSum ^= frame[a];
        }
        frame[20] = checkSum;
        frame[21] = -75;

        return frame;
    }

    public static native byte[] createSpecialDataByImei(byte[] imeiBytes, int imeiLength);

    // 验证有效期
    private static boolean checkValidityPeriod(BleCheckResult result) {
        // Bytes 0-4 of startTime and endTime become "20YY-MM-DD HH:mm:00". Index 5 is not read,
        // and each part goes through padTwoDigits.
        String startShortDate = "20" + padTwoDigits(result.startTime[0])
                + "-" + padTwoDigits(result.startTime[1])
                + "-" + padTwoDigits(result.startTime[2])
                + " " + padTwoDigits(result.startTime[3])
                + ":" + padTwoDigits(result.startTime[4]) + ":00";

        // The window is open only when the start is strictly before now and the end strictly after
        // now. Any parse failure closes it.
        if (!isDateBeforeNow(startShortDate)) {
            return false;
        }

        String endShortDate = "20" + padTwoDigits(result.endTime[0])
                + "-" + padTwoDigits(result.endTime[1])
                + "-" + padTwoDigits(result.endTime[2])
                + " " + padTwoDigits(result.endTime[3])
                + ":" + padTwoDigits(result.endTime[4]) + ":00";

        if (!isDateAfterNow(endShortDate)) {
            return false;
        }

        return true;
    }

    // 构建分块帧
    public static List<byte[]> buildSplitFrames(byte type) {
        // Builds the same 22-byte frame as buildRandomFrame, with its own random key, and returns
        // it as two 11-byte halves.
        List<byte[]> chunks = new ArrayList<>();
        byte[] frame = new byte[22];
        frame[0] = 91;
        frame[1] = 22;
        frame[2] = -103;

        SecureRandom rnd = new SecureRandom();
        byte randKey = (byte) (((byte) (rnd.nextInt() & 255)) & 255);
        byte[] payload = new byte[16];
        payload[0] = 1;
        payload[1] = type;
        payload[2] = 0;

        byte[] encrypted = encodeReaderDataforReaderKey(payload, payload.length, (byte) (randKey & 15));

        for (int i = 0; i < 16; i++) {
            frame[i + 3] = encrypted[i];
        }

        frame[19] = randKey;

        byte checkSum = frame[0];
        for (int j = 1; j < 20; j++) {
            checkSum ^= frame[j];
        }
        frame[20] = checkSum;
        frame[21] = -75;

        // 分割成两块
        byte[] chunk1 = new byte[11];
        // The first half is bytes 0-10, and the second half below is bytes 11-21, which include
        // the random byte, the checksum and the trailer.
        for (int k = 0; k < 11; k++) {
            chunk1[k] = frame[k];
        }
        chunks.add(chunk1);

        byte[] chunk2 = new byte[11];
        for (int k = 0; k < 11; k++) {
            chunk2[k] = frame[k + 11];
        }
        chunks.add(chunk2);

        return chunks;
    }

    /**
     * decodeFirmData calls this only with a 55-byte buffer whose checksum has passed.
     */
    public static native byte[] decodeGetFirmDataBytes(byte[] data, int length);

    public static native byte[] decodeRandmoData(byte[] data, int length);

    /**
     * authenticateRemote reads a status byte at the index equal to the decoded data length. When
     * that status is 0, it also reads bytes 0-239 (192 chunk bytes, then 6 + 6 + 5 + 15 + 16).
     */
    public static native byte[] decodeRemoteAuthData(byte[] imeiBytes, int imeiLength, byte[] authData, int authLength, byte[] signature, int signatureLength);

    // 判断时间是否未过期
    public static boolean isNotExpired(boolean isExpired, Date expiredDate) {
        // With isExpired, expiredDate is read without a null check, so a null date throws here,
        // where isTimeExpired returns false.
        Long currentTime = System.currentTimeMillis();
        boolean expired = true;

        if (isExpired) {
            Long expireTime = expiredDate.getTime();
            return (currentTime.longValue() - expireTime) >= 0L ? false :expired;
        } else {
            Long savedTime = SharedPrefs.getLong(AppConstants.SAVED_TIME_KEY);
            // As in isTimeExpired, the first call saves the current time but compares against the
            // old 0. Unlike isTimeExpired, the result here is false, because the elapsed time is
            // huge.
            if (savedTime.longValue() == 0L) {
                saveCurrentTime();
            }

            long unit = 604800L;
            long diff = (currentTime.longValue() - savedTime.longValue()) / 1000L;

            return (unit - diff) <= 0L ? false : expired;
        }
    }

    // 计算异或校验和
    public static byte xorChecksum(byte[] data, int length) {
        // XOR of the first length bytes, e.g. {0x12, 0x34, 0x56} with length 3 gives 0x70. data[0]
        // is always read, so an empty array throws even when length is 0.
        byte checkSum = data[0];
        for (int a = 1; a < length; a++) {
            checkSum = (byte) (data[a] ^ checkSum);
        }
        return checkSum;
    }

    public static native byte[] encodeGetFirmBytes(byte[] imeiBytes, int imeiLen, byte[] data, int len);

    public static native byte[] encodeGetFirmBytesV3(byte[] data, int len);

    public static native byte[] encodeInitDataEx(byte[] data, int length, byte[] imeiBytes, int imeiLength, boolean flag);

    public static native byte[] encodeReaderData(byte[] data, int length);

    public static native byte[] encodeReaderDataforReader(byte[] data, int length, byte[] imeiBytes, int imeiLength, int[] keys, boolean flag);

    public static native byte[] encodeReaderDataforReaderKey(byte[] data, int length, int key);

    public static native byte[] encodeReaderDataforReaderV3(byte[] data, int length, int[] keys, boolean flag);

    public static native byte[] encodeSetFirmBytes(byte[] imeiBytes, int imeiLen, byte[] data1, int len1, byte[] data2, int len2);

    public static native byte[] encodeSetFirmBytesV3(byte[] data1, int len1, byte[] data2, int len2);

    // 判断日期是否过期
    public static boolean isExpiredDate(String dateStr) {
        // Any string starting with "2099" is treated as a far-off date and gives true without
        // parsing.
        if (dateStr.startsWith("2099")) {
            return true;
        }

        boolean expired = true ;
        // Strings that are not exactly 19 characters keep the default true. A 19-character string
        // that fails to parse leaves date null, and the call to getTime below then throws to the
        // caller.
        if (dateStr.length() == 19) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null ;
            try {
                date = sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Long currentTime = System.currentTimeMillis();
            Long dateTime = date.getTime();
            Long diff = currentTime - dateTime;
            // The result is true only when the date is strictly after now, so a past or current
            // date gives false.
            expired = diff >= 0L ? false : expired ;
        }

        return expired;
    }

    // 获取令牌信息
    public static byte[] getTokenInfo(byte[] tokenInfo) {
        int length = tokenInfo.length;
        byte[] imeiBytes = getImeiBytes();
        return getTokenInfoByImei(imeiBytes, imeiBytes.length, tokenInfo, length);
    }

    // 判断日期是否为未来
    public static boolean isFutureDate(String dateStr) {
        if (dateStr.startsWith("2099")) {
            return true;
        }

        boolean expired = true ;
        if (dateStr.length() == 19) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null ;
            try {
                date = sdf.parse(dateStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            Long currentTime = System.currentTimeMillis();
            Long dateTime = date.getTime();
            Long diff = currentTime - dateTime;
            // The result is true only when the date is strictly before now, and false for a date
            // now or later. The "2099" shortcut and non-19-character strings still give true.
            expired = diff <= 0L ? false : expired ;
        }

        return expired;
    }

    // 获取令牌信息V3
    public static byte[] getTokenInfoV3(byte[] tokenInfo) {
        return getTokenInfoByV3(tokenInfo, tokenInfo.length);
    }

    // 获取失活手机代码
    public static native byte[] getDeactivePhoneCode(byte[] imeiBytes, int imeiLength, byte cType, byte[] dels, int delLength);

    // 获取固件随机数据
    public static native byte[] getFirmRandomData(byte randType, byte code);

    public static native byte[] getFixPhoneCode(byte[] imeiBytes, int imeiLength);

    // 初始化NFC数据AES加密
    public static native byte[] getInitNFCDataAESEncrypt(byte[] key, byte[] data);

    // 获取大的读取器数据
    public static native byte[] getLargeReaderData(byte[] readerKey, int length, boolean isAES256);

    // NFC数据AES解密
    public static native byte[] getNFCDataAESDecrypt(byte[] key, byte[] data);

    // NFC数据AES加密
    public static native byte[] getNFCDataAESEncrypt(byte[] key, byte[] data);

    public static native byte[] getPhoneCode(byte[] imeiBytes, int imeiLength, byte cType);

    public static native byte[] getQrCodeWithCurrentTime(byte[] key, byte[] qrCode);

    public static native byte[] getReaderQrCodeBrighnessSet(int brightTime, int qrCode, byte[] key);

    public static native byte[] getTokenInfoByImei(byte[] imeiBytes, int imeiLength, byte[] tokenInfo, int infoLength);

    public static native byte[] getTokenInfoByV3(byte[] tokenInfo, int infoLength);
    // 获取固件随机数据OSDP
    public static native byte[] getFirmOsdpRandomData();

    // 加密令牌信息
    public static byte[] encryptTokenInfo(byte[] token) {
        byte[] imeiBytes = getImeiBytes();
        return tokenInfoEncryptByImei(token, imeiBytes, imeiBytes.length);
    }

    // 十六进制字符串转换为字节数组
    public static byte[] hexToBytes(String hex) {
        // Two hex digits become one byte, e.g. "ff10" gives {-1, 16}. An odd trailing character is
        // dropped, and non-hex characters throw NumberFormatException.
        int len = hex.length() / 2;
        byte[] result = new byte[len];

        for (int a = 0; a < len; a++) {
            result[a] = (byte) Integer.parseInt(hex.substring(0, 2), 16);
            hex = hex.substring(2);
        }

        return result;
    }

    // 判断是否限流
    public static boolean isRateLimited() {
        long currentTime = System.currentTimeMillis();
        // Calls less than 1000 ms after the last accepted call are rejected. Because rejections
        // never move the timestamp, calls every 500 ms pass at 0, 1000, 2000 and so on.
        if (currentTime - lastActionTime < 1000L) {
            return true;
        }
        lastActionTime = currentTime;
        return false;
    }

    // 分割为10字节块
    public static List<byte[]> splitIntoTenByteChunks(byte[] data) {
        List<byte[]> chunks = new ArrayList<>();
        int len = data.length;
        int pos = 0;

        while (pos < len) {
            int remaining = len - pos;
            // Every chunk is 10 bytes except possibly the last, e.g. 25 bytes give 10, 10 and 5.
            // An empty array gives an empty list.
            int chunkSize = remaining > 10 ? 10 : remaining;
            byte[] chunk = new byte[chunkSize];

            for (int i = 0; i < chunk.length; i++) {
                chunk[i] = data[pos + i];
            }

            chunks.add(chunk);
            pos += chunkSize;
        }

        return chunks;
    }

    // 解码固件数据
    public static byte[] decodeFirmData(List<byte[]> chunks) {
        // Up to 55 bytes are gathered in order across the chunks. If fewer arrive, the tail of the
        // buffer stays zero.
        int totalLength = 55;
        byte[] temp = new byte[totalLength];
        int index = 0;

        for (int a = 0; a < chunks.size(); a++) {
            byte[] chunk = chunks.get(a);
            for (int b = 0; b < chunk.length; b++) {
                temp[index] = chunk[b];
                index++;
                if (index >= totalLength) {
                    break;
                }
            }
        }

        // The XOR of bytes 0-52 must equal byte 53. Byte 54 is passed on unchecked, and a mismatch
        // gives null instead of calling the native decoder.
        byte xorSum = xorChecksum(temp, totalLength - 2);
        if (xorSum == temp[totalLength - 2]) {
            return decodeGetFirmDataBytes(temp, totalLength);
        } else {
            return null;
        }
    }

    // 解析扫描记录
    public static BleUtil.ScanRecord parseScanRecord(byte[] data) {
        String name = null ;
        List<UUID> serviceUuids = new ArrayList<>();

        // Null input gives an empty record: no UUIDs, a null name and hex name, length 0 and all
        // bytes 0.
        if (data == null) {
            return new BleUtil.ScanRecord(serviceUuids, null, null, 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
        }

        // The hex name comes from fixed positions 5 and 6 of the raw array, before any structure
        // parsing, so data shorter than 7 bytes throws. For example, 0x12 and 0xAB give "12ab".
        String hexName = toHexString(getManufacturerBytes(data)).trim();
        byte firstByte = 0;
        byte secondByte = 0;
        byte thirdByte = 0;
        byte fourthByte = 0;
        byte fifthByte = 0;
        byte sixthByte = 0;
        int scanLength = 0;

        // Little-endian order makes the UUID halves and 16-bit service IDs below read in
        // advertisement byte order.
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);

        // Each structure is one length byte, one type byte and then length-1 data bytes. Parsing
        // stops at a zero or over-100 length, or when the declared length runs past the buffer.
        while (buffer.remaining() > 2) {
            int len = buffer.get() & 255;
            int fieldType = 0;

            if (len == 0) break;
            if (len <= 0 || len > 100) break;
            if (len - 1 > buffer.remaining()) break;

            fieldType = buffer.get();

            // The type byte is widened to an int, and (byte) 255 is -1, so this matches a
            // manufacturer-data structure.
            if (fieldType == (byte) 255) {
                if (len - 1 < 25) {
                    firstByte = buffer.get();
                    secondByte = buffer.get();

                    // Only a 6-byte payload fills bytes three to six. In that case scanLength is
                    // set and the loop goes straight to the next structure.
                    if (len - 1 == 6) {
                        thirdByte = buffer.get();
                        fourthByte = buffer.get();
                        fifthByte = buffer.get();
                        sixthByte = buffer.get();
                        scanLength = len - 1;
                        continue;
                    }

                    // Longer payloads keep only their first two bytes, and the remaining bytes are
                    // skipped one by one.
                    if (len - 1 > 6) {
                        try {
                            int remaining = len - 1;
                            for (int i = 2; i < remaining && buffer.remaining() >= 1; i++) {
                                buffer.get();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                scanLength = len - 1;
            } else if (fieldType == 9) {
                // The complete local name is read as UTF-8 from the len-1 data bytes.
                byte[] nameBytes = new byte[len - 1];
                buffer.get(nameBytes);
                try {
                    name = new String(nameBytes, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else if (fieldType == 6 || fieldType == 7) {
                int remaining = len;
                while (remaining >= 16) {
                    long low = buffer.getLong();
                    long high = buffer.getLong();
                    serviceUuids.add(new UUID(high, low));
                    remaining -= 16;
                }
            } else if (fieldType == 2 || fieldType == 3) {
                int remaining = len;
                while (remaining >= 2) {
                    short shortVal = buffer.getShort();
                    // A 16-bit ID is placed into the standard Bluetooth base UUID. Formatter
                    // treats a negative short as unsigned, so bytes 0x0F, 0x18 give
                    // "0000180f-0000-1000-8000-00805f9b34fb".
                    String shortStr = String.format("%08x-0000-1000-8000-00805f9b34fb", shortVal);
                    serviceUuids.add(UUID.fromString(shortStr));
                    remaining -= 2;
                }
            } else {
                try {
                    // Other types are skipped by moving past their data bytes. If that position
                    // would reach or pass the limit, the position is left unchanged.
                    int nextPos = buffer.position() + len - 1;
                    if (buffer.limit() > nextPos) {
                        buffer.position(nextPos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return new BleUtil.ScanRecord(serviceUuids, name, hexName, scanLength, firstByte, secondByte, thirdByte, fourthByte, fifthByte, sixthByte);
    }

    /**
     * Holds what parseScanRecord extracted. It has no setters, and any byte not present in the
     * advertisement is 0.
     */
    public static class ScanRecord {
        private byte firstByte;
        private byte secondByte;
        private byte thirdByte;
        private byte fourthByte;
        private byte fifthByte;
        private String deviceName;
        private String hexName;
        private int scanLength;
        private List<UUID> serviceUuids;
        private byte sixthByte;

        public ScanRecord(List<UUID> uuids, String name, String hex, int length, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6) {
            this.serviceUuids = uuids;
            this.deviceName = name;
            this.hexName = hex;
            this.scanLength = length;
            this.firstByte = b1;
            this.secondByte = b2;
            this.thirdByte = b3;
            this.fourthByte = b4;
            this.fifthByte = b5;
            this.sixthByte = b6;
        }

        public byte getFirstByte() {
            return this.firstByte;
        }

        public byte getSecondByte() {
            return this.secondByte;
        }

        public byte getThirdByte() {
            return this.thirdByte;
        }

        public byte getFourthByte() {
            return this.fourthByte;
        }

        public byte getFifthByte() {
            return this.fifthByte;
        }

        public byte getSixthByte() {
            return this.sixthByte;
        }

        public String getHexName() {
            return this.hexName;
        }

        public int getScanLength() {
            return this.scanLength;
        }

        public String getDeviceName() {
            return this.deviceName;
        }
    }

    // 授权远程
    public static BleCheckResult authenticateRemote(String dataStr1, String signature1) {
        BleCheckResult result = new BleCheckResult();
        byte[] imeiBytes = getImeiBytes();

        // The hex data string is decoded whole, and its length later gives the index of the status
        // byte in the native result.
        byte[] data1Bytes = decodeTokenChunks(dataStr1);
        if (data1Bytes == null) {
            result.status = 1;
            return result;
        }

        int data1Len = data1Bytes.length;
        // A signature that is not a 50-character "BTAN#" string ends the check with status 1.
        byte[] signature1Bytes = decodeTokenString(signature1);
        if (signature1Bytes == null) {
            result.status = 1;
            return result;
        }

        byte[] authData = decodeRemoteAuthData(imeiBytes, imeiBytes.length, data1Bytes, data1Bytes.length, signature1Bytes, signature1Bytes.length);

        int authLen = authData.length;
        int div10 = authLen / 10;
        int offset = div10 * 10;
        int remaining = authLen - offset;

        byte[] chunk = new byte[10];
        int i = 0;
        for (int j = 0; j < div10; j++) {
            for (int k = 0; k < 10; k++) {
                chunk[k] = authData[j * 10 + k];
            }
        }
        if (remaining > 0) {
            for (i = 0; i < remaining; i++) {
                chunk[i] = authData[offset + i];
            }
        }

        // The status byte sits right after the data length, e.g. at authData[240] for 240 decoded
        // data bytes.
        byte status = authData[data1Len];
        result.status = status;

        if (status == 0) {
            // 解析各个字段
            int pos = 0;
            // On status 0, bytes 0-191 are unpacked as 19 ten-byte chunks plus one 2-byte chunk,
            // the same layout as encodeInitData. Then come 6 start-time bytes, 6 end-time bytes
            // and three reserved blocks.
            for (int a = 0; a < 19; a++) {
                byte[] part = new byte[10];
                for (int b = 0; b < 10; b++) {
                    part[b] = authData[pos++];
                }
                result.chunks.add(part);
            }

            byte[] lastPart = new byte[2];
            lastPart[0] = authData[pos++];
            lastPart[1] = authData[pos++];
            result.chunks.add(lastPart);

            for (int a = 0; a < 6; a++) {
                result.startTime[a] = authData[pos++];
            }

            for (int a = 0; a < 6; a++) {
                result.endTime[a] = authData[pos++];
            }

            for (int a = 0; a < 5; a++) {
                result.reserved1[a] = authData[pos++];
            }

            for (int a = 0; a < 15; a++) {
                result.reserved2[a] = authData[pos++];
            }

            for (int a = 0; a < 16; a++) {
                result.reserved3[a] = authData[pos++];
            }

            // A result outside its start and end times is returned with status 2, but the chunks
            // and times stay filled in.
            if (checkValidityPeriod(result) == true) {
                return result;
            } else {
                result.status = 2;
                return result;
            }
        } else {
            result.status = status;
            return result;
        }
    }

    // 推送读取器随机数据
    public static native void pushReaderRandomData(byte[] infoData, int length);

    // 保存随机数据
    public native static void saveRandomData(byte[] readerData, int length);

    // 保存随机数据
    public static void saveRandomDataBytes(byte[] randomData) {
        saveRandomData(randomData, randomData.length);
    }

    // 获取固件字节数组块
    public static List<byte[]> getFirmBytesChunks(byte[] data) {
        int len = data.length;
        byte[] imeiBytes = getImeiBytes();
        // The encoded result is split into 10-byte chunks, with the last chunk shorter when the
        // length is not a multiple of 10.
        byte[] encoded = encodeGetFirmBytes(imeiBytes, imeiBytes.length, data, len);
        return splitIntoTenByteChunks(encoded);
    }

    public native static byte[] sendRandomDataSeg3(byte[] imeiBytes, int imeiLen);

    public native static byte[] sendRandomDataunInit(byte[] imeiBytes, int imeiLen);

    public static native byte[] sendRandomWithCurrentTime(int type, byte[] data);

    public static native byte[] setQrCodeWithCurrentTime(byte[] key, byte[] qrCode, int length);

    // 保存令牌
    public static void saveToken(String token) {
        // Overwrites any earlier token; getSavedToken reads it back.
        SharedPrefs.putString(AppConstants.TOKEN_KEY, token);
    }

    // 获取固件字节数组块V3
    public static List<byte[]> getFirmBytesChunksV3(byte[] data) {
        return splitIntoTenByteChunks(encodeGetFirmBytesV3(data, data.length));
    }

    // 获取制造商字节数组
    public static byte[] getManufacturerBytes(byte[] data) {
        // Reads fixed offsets 5 and 6 of the raw advertisement, whatever structures come first.
        byte[] bytes = new byte[]{data[5], data[6]};
        return bytes;
    }

    // 设置固件字节数组块
    public static List<byte[]> setFirmBytesChunks(byte[] data1, byte[] data2) {
        int len1 = data1.length;
        byte[] imeiBytes = getImeiBytes();
        byte[] encoded = encodeSetFirmBytes(imeiBytes, imeiBytes.length, data1, len1, data2, data2.length);
        return splitIntoTenByteChunks(encoded);
    }

    // 注册SDK
    public static boolean registerSdk(String key) {
        // Only hex digits are allowed. An empty string passes this check but decodes to zero bytes
        // and is rejected below.
        if (key == null || !key.matches("[0-9a-fA-F]*")) {
            return false;
        }

        byte[] keyBytes = hexToBytes(key);
        // Exactly 16 bytes are required, which means 32 hex digits. A 33-digit key also passes,
        // because hexToBytes drops the odd last digit.
        if (keyBytes.length != 16) {
            return false;
        }

        sdkRegister(keyBytes, 16);
        return true;
    }

    public native static void sdkRegister(byte[] key, int len);

    // 执行NFC密钥
    public static native byte[] nfcKey(byte[] key, byte[] bArr);

    // 设置固件字节数组块V3
    public static List<byte[]> setFirmBytesChunksV3(byte[] data1, byte[] data2) {
        return splitIntoTenByteChunks(encodeSetFirmBytesV3(data1, data1.length, data2, data2.length));
    }

    // 发送随机数据段3的块列表
    public static List<byte[]> sendRandomDataSeg3Chunks() {
        byte[] imeiBytes = getImeiBytes();
        // The first 40 bytes of the native result are split as 18, 18 and 4. A shorter result
        // throws, and extra bytes are dropped.
        byte[] encoded = sendRandomDataSeg3(imeiBytes, imeiBytes.length);
        List<byte[]> result = new ArrayList<>();

        byte[] chunk1 = new byte[18];
        for (int i = 0; i < 18; i++) {
            chunk1[i] = encoded[i];
        }
        result.add(chunk1);

        byte[] chunk2 = new byte[18];
        for (int i = 0; i < 18; i++) {
            chunk2[i] = encoded[i + 18];
        }
        result.add(chunk2);

        byte[] chunk3 = new byte[4];
        for (int i = 0; i < 4; i++) {
            chunk3[i] = encoded[36 + i];
        }
        result.add(chunk3);

        return result;
    }

    // 获取短值
    public static int getShortValue(byte[] data) {
        // Inputs under 20 bytes give 0.
        if (data.length < 20) {
            return 0;
        }
        int result = 0;
        // Bytes 16 and 17 are read as a big-endian unsigned 16-bit value, e.g. 0x01 and 0x2C give
        // 300.
        result = result + ((data[17] & 255) + ((data[16] << 8) & 65280));
        return result;
    }

    // 发送未初始化的随机数据
    public static List<byte[]> sendRandomDataUninitChunks() {
        byte[] imeiBytes = getImeiBytes();
        byte[] encoded = sendRandomDataunInit(imeiBytes, imeiBytes.length);
        List<byte[]> result = new ArrayList<>();

        byte[] chunk1 = new byte[18];
        for (int i = 0; i < 18; i++) {
            chunk1[i] = encoded[i];
        }
        result.add(chunk1);

        byte[] chunk2 = new byte[18];
        for (int i = 0; i < 18; i++) {
            chunk2[i] = encoded[i + 18];
        }
        result.add(chunk2);

        byte[] chunk3 = new byte[4];
        for (int i = 0; i < 4; i++) {
            chunk3[i] = encoded[36 + i];
        }
        result.add(chunk3);

        return result;
    }

    // 格式化日期时间
    public static String formatDateTime(byte[] data) {
        // Six bytes become "20YY-MM-DD HH:mm:ss", with each part padded by padTwoDigits.
        String str = "20" + padTwoDigits(data[0]) + "-" + padTwoDigits(data[1])
                + "-" + padTwoDigits(data[2]) + " " + padTwoDigits(data[3])
                + ":" + padTwoDigits(data[4]) + ":" + padTwoDigits(data[5]);
        return str;
    }

    // 分割为块
    public static List<byte[]> splitIntoChunks(byte[] data) {
        List<byte[]> result = new ArrayList<>();
        int len = data.length;
        // Splits the data the same way as splitIntoTenByteChunks: full 10-byte chunks, then one
        // shorter chunk for any remainder.
        int fullChunks = len / 10;
        int remaining = len - fullChunks * 10;

        for (int a = 0; a < fullChunks; a++) {
            byte[] chunk = new byte[10];
            for (int b = 0; b < 10; b++) {
                chunk[b] = data[a * 10 + b];
            }
            result.add(chunk);
        }

        if (remaining > 0) {
            byte[] lastChunk = new byte[remaining];
            for (int b = 0; b < remaining; b++) {
                lastChunk[b] = data[fullChunks * 10 + b];
            }
            result.add(lastChunk);
        }

        return result;
    }

    // 补零
    public static String padTwoDigits(byte b) {
        String str = String.valueOf(b);
        int num = Integer.valueOf(str);
        // Any value under 10 gets a leading "0", negatives included. So 7 gives "07", 12 gives
        // "12", and -3 gives "0-3".
        if (num < 10) {
            return "0" + str ;
        } else {
            return str;
        }
    }

    // 构建分包数据帧
    public static List<byte[]> buildNfcFrames(Context context, byte[] data, int a, int b) {
        List<byte[]> result = new ArrayList<>();
        byte[] header = new byte[]{-96, 19, 0};
        byte[] payload = new byte[14];

        try {
            // Any failure reading the pending device, such as the service being absent, falls back
            // to b, the same choice made for firmware 32 and above.
            ReaderState readerState = BluetoothConnectManager.getInstance().bluetoothService.pendingDevice;
            if (readerState != null && readerState.status.firmwareVersion >= 32) {
                payload[0] = (byte) b;
            } else {
                payload[0] = (byte) a;
            }
        } catch (Exception e) {
            e.printStackTrace();
            payload[0] = (byte) b;
        }

        // The second byte is the bitwise complement of the first, e.g. 0x28 gives 0xD7. A b above
        // 255 is first cut to its low 8 bits.
        payload[1] = (byte) (~payload[0]);

        for (int i = 0; i < 12; i++) {
            payload[i + 2] = data[i];
        }

        // The first frame always carries index 0 and data bytes 0-11. Each frame is 19 bytes, with
        // a checksum from Base64Codec.checksum and trailer -80.
        byte[] packet = buildFramedPacket(header, payload, Base64Codec.checksum(header, payload), (byte) -80);
        result.add(packet);

        // The remaining b-12 bytes go into 14-byte blocks numbered from 1. For example, b = 40
        // gives 2 blocks and 3 frames, and b = 45 gives 2 full blocks plus 5 left over, so 4
        // frames.
        int remaining = b - 12;
        int blockCount = remaining / 14;
        int lastBlockLen = remaining - blockCount * 14;

        int pos = 12;
        for (int n = 0; n < blockCount; n++) {
            byte[] head = new byte[3];
            head[0] = -96;
            head[1] = 19;
            head[2] = (byte) (n + 1);

            byte[] block = new byte[14];
            for (int k = 0; k < 14; k++) {
                block[k] = data[pos++];
            }

            byte[] packet2 = buildFramedPacket(head, block, Base64Codec.checksum(head, block), (byte) -80);
            result.add(packet2);
        }

        if (lastBlockLen > 0) {
            byte[] head = new byte[3];
            head[0] = -96;
            head[1] = 19;
            head[2] = (byte) (blockCount + 1);

            byte[] block = new byte[14];
            for (int k = 0; k < lastBlockLen; k++) {
                block[k] = data[pos++];
            }
            // A partial last block still copies a full 14 bytes from data. When there is a
            // remainder, data must therefore hold at least 12 + 14 × (blockCount + 1) bytes.
            for (int k = lastBlockLen; k < 14; k++) {
                block[k] = data[pos++];
            }

            byte[] packet2 = buildFramedPacket(head, block, Base64Codec.checksum(head, block), (byte) -80);
            result.add(packet2);
        }

        return result;
    }

    // 替换NFC令牌数据
    public static native byte[] replaceNfcTokenData(byte[] data, byte[] imeiBytes, int len);

    // 字节数组转十六进制字符串并截断
    public static String bytesToHexTruncated(byte[] data, int maxLen) {
        String str = Base64Codec.encode(data);
        int size = maxLen / 8;
        if (maxLen % 8 != 0) {
            size++;
        }
        return str.substring(0, size * 2);
    }

    public static byte[] buildNfcFrameBuffer(byte[] data, int a, int b) {
        // Builds the same 19-byte frames as buildNfcFrames, but writes them into one array at
        // offsets of 19 × frame index.
        int blockCount = (b - 12) / 14;
        int lastBlockLen = b - 12 - blockCount * 14;

        // Room is always left for a partial block. When b-12 is an exact multiple of 14, the last
        // 19 bytes stay zero, e.g. b = 40 gives 76 bytes with the frames at 0, 19 and 38.
        int total = (blockCount + 2) * 19;
        byte[] buffer = new byte[total];

        byte[] header = new byte[3];
        header[0] = -96;
        header[1] = 19;
        header[2] = 0;

        byte[] payload = new byte[14];
        try {
            ReaderState readerState = BluetoothConnectManager.getInstance().bluetoothService.pendingDevice;
            if (readerState != null && readerState.status.firmwareVersion >= 32) {
                payload[0] = (byte) b;
            } else {
                payload[0] = (byte) a;
            }
        } catch (Exception e) {
            e.printStackTrace();
            payload[0] = (byte) b;
        }

        payload[1] = (byte) (~payload[0]);

        for (int i = 0; i < 12; i++) {
            payload[i + 2] = data[i];
        }

        byte[] packet = buildFramedPacket(header, payload, Base64Codec.checksum(header, payload), (byte) -80);
        // All 19 packet bytes are copied, which matches the 3 + 14 + 2 size built by
        // buildFramedPacket.
        System.arraycopy(packet, 0, buffer, 0, 19);

        int pos = 12;
        for (int c = 0; c < blockCount; c++) {
            byte[] head = new byte[3];
            head[0] = -96;
            head[1] = 19;
            head[2] = (byte) (c + 1);

            byte[] block = new byte[14];
            for (int i = 0; i < 14; i++) {
                block[i] = data[pos++];
            }

            byte[] p2 = buildFramedPacket(head, block, Base64Codec.checksum(head, block), (byte) -80);
            System.arraycopy(p2, 0, buffer, 19 * (c + 1), 19);
        }

        if (lastBlockLen > 0) {
            byte[] head = new byte[3];
            head[0] = -96;
            head[1] = 19;
            head[2] = (byte) (blockCount + 1);

            byte[] block = new byte[14];
            for (int i = 0; i < lastBlockLen; i++) {
                block[i] = data[pos++];
            }
            for (int i = lastBlockLen; i < 14; i++) {
                block[i] = data[pos++];
            }

            byte[] p2 = buildFramedPacket(head, block, Base64Codec.checksum(head, block), (byte) -80);
            System.arraycopy(p2, 0, buffer, 19 * (blockCount + 1), 19);
        }

        return buffer;
    }

    public static String decodeChars(byte[] data) {
        // The first three bytes are read in reverse order as chars and then trimmed, e.g. {'C',
        // 'B', 'A'} gives "ABC". A negative byte widens to a char above 0xFF7F.
        String str = "" + (char) data[2] + (char) data[1] + (char) data[0];
        return str.trim();
    }

    public static void storeDevices(List devices) {
        // The changed flag is cleared before the list is saved under DEVICE_LIST_KEY.
        if (AppSettings.isDevicesChanged()) {
            AppSettings.setDevicesChanged(false);
        }
        SharedPrefs.putObject(AppConstants.DEVICE_LIST_KEY, devices);
    }

    /** The reader the running service last connected to (its currentAddress and pendingDevice); nothing without a service. */
    public static void setCurrentAddress(String address) {
        BluetoothLeService service = BluetoothConnectManager.getInstance().bluetoothService;
        if (service != null) {
            service.currentAddress = address;
        }
    }

    public static void setCurrentDevice(ReaderState device) {
        // pendingDevice is what buildNfcFrames and buildNfcFrameBuffer read to choose between a
        // and b. Without a running service, the call does nothing.
        BluetoothLeService service = BluetoothConnectManager.getInstance().bluetoothService;
        if (service != null) {
            service.pendingDevice = device;
        }
    }

    public static native byte[] tokenInfoEncryptByImei(byte[] token, byte[] imeiBytes, int imeiLength);

    public static int computeNibble(byte[] data) {
        // XOR of the first three bytes, keeping the low 4 bits, e.g. {0x12, 0x34, 0x0F} gives 0x29
        // and then 9.
        int val = (data[1] ^ data[2]) ^ data[0];
        return val & 15;
    }

    public static void saveCounter(int count) {
        // This value is what getStoredCounter and getFenceMode later return.
        SharedPrefs.putInt(AppConstants.COUNTER_KEY, count);
    }

    public static String getCurrentDateTimeString() {
        // Formatted in the device's default time zone, in the same pattern the date checks here
        // parse.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(System.currentTimeMillis()));
    }

    public static void saveCurrentTime() {
        long time = System.currentTimeMillis();
        // Starts the seven-day window used by isTimeExpired, isNotExpired and formatRemainingTime.
        SharedPrefs.putLong(AppConstants.SAVED_TIME_KEY, time);
    }

    public static String formatDateFromBytes(byte[] data) {
        // Like formatDateTime, but only bytes 0-4 are read and the seconds are always "00". This
        // is the same text checkValidityPeriod builds.
        String str = "20";
        str = str + padTwoDigits(data[0]);
        str = str + "-";
        str = str + padTwoDigits(data[1]);
        str = str + "-";
        str = str + padTwoDigits(data[2]);
        str = str + " ";
        str = str + padTwoDigits(data[3]);
        str = str + ":";
        str = str + padTwoDigits(data[4]);
        str = str + ":00";
        return str;
    }

    public static void setPushedFlag(boolean flag) {
        SharedPrefs.putBoolean(AppConstants.PUSHED_FLAG_KEY, flag);
    }

    public static String buildDeactivateCode(byte[] dels) {
        byte[] imeiBytes = getImeiBytes();
        String str = "BTDA#";

        // 65535 is the default returned when DEVICE_CODE_KEY is absent. In that case a random
        // value from 0 to 255 is stored, and later calls find it and skip this step.
        int code = SharedPrefs.getIntDefault(AppConstants.DEVICE_CODE_KEY, 65535);
        int randomVal = 0;
        if (code == 65535) {
            SecureRandom rnd = new SecureRandom();
            randomVal = rnd.nextInt() & 255;
            randomVal = randomVal & 255;
            SharedPrefs.putInt(AppConstants.DEVICE_CODE_KEY, randomVal);
        }

        SecureRandom rnd2 = new SecureRandom();
        // The byte passed to the native routine is drawn fresh on every call, so repeated calls
        // with the same dels can give different codes.
        randomVal = rnd2.nextInt() & 255;
        randomVal = randomVal & 255;
        int delLen = dels.length;

        byte[] result = getDeactivePhoneCode(imeiBytes, imeiBytes.length, (byte) (randomVal & 255), dels, delLen);

        byte xorSum = result[0];
        for (int a = 1; a < result.length; a++) {
            xorSum = (byte) (xorSum ^ result[a]);
        }

        String codeBase64 = Base64Codec.encode(result);
        String xorBase64 = Base64Codec.encode(new byte[]{xorSum});
        // Same layout as the "BTAN#" strings, with a "BTDA#" prefix: the Base64 code, "#", then
        // the Base64 of the XOR of every code byte.
        return str + codeBase64 + "#" + xorBase64;
    }

    public static void setInitFlag() {
        // Only ever writes true; isInitFlagSet reads it.
        SharedPrefs.putBoolean(AppConstants.INIT_FLAG_KEY, true);
    }

    public static String bytesToUnsignedString(byte[] data) {
        // Bytes 0 and 1 are read as a little-endian unsigned 16-bit value, e.g. {0x2C, 0x01} gives
        // "300".
        return String.valueOf((data[0] & 255) + ((data[1] << 8) & 65280));
    }

    public static String bytesToUtf8String(byte[] data) {
        String result = "" ;
        try {
            // Invalid UTF-8 sequences become replacement characters instead of throwing, and the
            // result is "" only when an exception occurs.
            result = new String(data, "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int extractNibbleHigh(byte[] data) {
        // The low nibble of data[0] XOR data[1] is moved into the high nibble, e.g. 0x35 XOR 0x0C
        // = 0x39 gives 0x90.
        int val = (data[0] ^ data[1]) << 4;
        return val & 240;
    }

    // 检查呼叫速率窗口
    public static boolean checkCallRateWindow() {
        // The stored array must hold at least five entries. When nothing is stored, the call is
        // allowed and nothing is saved.
        Long[] callTimes = (Long[]) SharedPrefs.getObject(AppConstants.CALL_TIMES_KEY);
        Long currentTime = System.currentTimeMillis();

        if (callTimes != null) {
            boolean allowed = true;
            boolean slotFilled = false;

            // 检查前5次调用
            for (int a = 0; a < 5; a++) {
                // The scan stops at the first empty slot, which takes the current time and allows
                // the call, or at the first time later than now, which blocks it. Past times are
                // skipped.
                if (callTimes[a] != 0L) {
                    if (callTimes[a] <= currentTime) {
                        continue;
                    } else {
                        allowed = false;
                    }
                } else {
                    callTimes[a] = currentTime;
                    allowed = true;
                    slotFilled = true;
                }
                break;
            }

            if (allowed) {
                // 无空位时移位存储
                if (!slotFilled) {
                    // All five slots held past times, so the oldest is dropped and the current
                    // time goes in slot 4.
                    callTimes[0] = callTimes[1];
                    callTimes[1] = callTimes[2];
                    callTimes[2] = callTimes[3];
                    callTimes[3] = callTimes[4];
                    callTimes[4] = System.currentTimeMillis();
                }

                // The array is saved only when the call is allowed, so a blocked call leaves the
                // stored times unchanged.
                SharedPrefs.putObject(AppConstants.CALL_TIMES_KEY, callTimes);
            }

            return allowed;
        } else {
            return true;
        }
    }
}
