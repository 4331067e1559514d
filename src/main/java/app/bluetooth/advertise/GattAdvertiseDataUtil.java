/*
 * Builds the byte frames a card reader exchanges with the phone, both as BLE advertisement
 * payloads (swipe, calibration, QR) and as 20-byte-or-longer encrypted frames sent over a GATT
 * characteristic. An exchange starts when handleReaderData gets a 5A 01 00 frame: its cipher byte
 * sets cipherType, its 14 random bytes derive the session key, and the reply is the encrypted
 * random packet. Later 5A 01 02 frames are decrypted and dispatched on their first plaintext byte,
 * and each reply comes from one of the packet builders. Keys, cipherType, lastBlock, tokenInfo and
 * the GATT target are static and shared by every call. Each decrypt and encrypt step changes the
 * key or lastBlock, so calls must follow the order of the reader's messages.
 */
package app.bluetooth.advertise;

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.DeviceTimeUtil;
import app.local.LogUtil;
import app.local.TokenUtils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.text.TextUtils;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
import com.bluetooth.btcardsdk.bluetoothutils.BluetoothConnectManager;
import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Random;

import config.AppConstants;
import config.AppSettings;
import config.GattUuids;
import model.ReaderState;
import report.EventReporter;

/**
 * 广播打卡
 * 二维码数据拼接
 */
public class GattAdvertiseDataUtil {
    /**
     * Holds the most recent 16-byte plaintext block, sent or received. xorSessionBlock folds it
     * into the active key, which makes the key change after each exchange.
     */
    private static byte []lastBlock = new byte[16];
    /**
     * Active key when cipherType is 1. deriveSessionKeys fills it and xorSessionBlock changes it
     * in place.
     */
    private static byte []aesKey128 = new byte[16];
    /**
     * Active key when cipherType is 2. deriveSessionKeys replaces the whole array reference, so
     * the initial 32-byte array is only used until a session starts.
     */
    private static byte []aesKey256 = new byte[32];
    /**
     * Result of the latest buildQrCode call, or null when the token check failed.
     * buildQrAdvertData reads it through foldMacDigest.
     */
    private static byte []qrCodeData;
    /**
     * Copied from byte 4 of the reader's start frame. 1 selects AES-128 and 2 selects AES-256.
     * With any other value the builders send plaintext and decryptReaderData leaves the data as
     * copied.
     */
    private static byte cipherType;
    /**
     * Notification target. setGattTarget sets it together with gattCharacteristic, and
     * sendResponseToReader needs both.
     */
    private static BluetoothDevice device;
    private static BluetoothGattCharacteristic gattCharacteristic;

    /**
     * Reassigned by every builder that checks the token. encodeInfoField codes 2 and 3 reuse
     * whatever the last assignment left here.
     */
    private static AuthTokenInfo tokenInfo;

    /**
     * 处理读卡器数据，返回回复读卡器的数据
     * @param data
     * @return
     */
    public static byte[] handleReaderData(String address, byte[] data) {
            // A frame needs the three header bytes 0x5A (byte 90), version 1 and a data type: 0
            // starts a session, 2 carries encrypted data, 5 carries an encrypted status. A null
            // return means nothing is written back to the reader.
            if (data == null || data.length < 3) {
                return null;
            }
            LogUtil.log("GattAdvertiseDataUtil","接受读卡器数据 : "+ BleUtil.toHexString(data));
            if (data[0] == (byte) 90 && data[1]==1 && data[2] == 0) {
                //读卡器起始数据 (起始 || 读卡器协议版本号 || 数据类型 || 密码协议 || 随机数 || 保留字)
                EventReporter.report("广播打卡：读卡器*随机数*数据 ："+ BleUtil.toHexString(data));
                // A start frame needs 19 bytes: five header bytes (start, version, type, cipher,
                // one more) plus the 14 random bytes copied from index 5.
                if (data.length < 5 + 14) {
                    return null;
                }
                // When BleUtil.isWithinTwoSeconds() returns true, the start frame is dropped and
                // the current session key stays as it is.
                if(BleUtil.isWithinTwoSeconds()){
                    return null;
                }
                // cipherType has to be set before deriveSessionKeys, which uses it to choose the
                // key to fill. buildRandomPacket then encrypts with that key.
                cipherType = data[4];
                byte[] randomData = new byte[14];
                System.arraycopy(data, 5, randomData, 0, randomData.length);
                //生成会话密钥
                deriveSessionKeys(randomData);
                //生成读卡器随机数据
                return buildRandomPacket(address);
            }else if(data[0] == (byte) 90 && data[1]==1 && data[2] == 2){
                //读卡器数据 (起始 || 读卡器协议版本号 || 数据类型 || 密码协议 || 明文实际长度 || 密文数据())
                EventReporter.report("广播打卡：读卡器数据 ："+ BleUtil.toHexString(data));
                //反馈数据解密
                byte[] readerData = decryptReaderData(data);
                // decryptReaderData returns null on a bad length or a failed decrypt. Otherwise
                // byte 0 of the plaintext is the command that picks the branch below.
                if (readerData == null) {
                    return null;
                }
                EventReporter.report("广播打卡：读卡器明文数据: " + BleUtil.toHexString(readerData));
                // Command 0x42: byte 2 carries the card mode in its low two bits. Byte 1 is a name
                // length that counts one extra byte, so 0x05 copies four name bytes starting at
                // index 3.
                if(readerData[0] == 0x42){
                    //0x42-读卡器回复卡模式
                    int bleCardInto = readerData[2] & 0x03;
                    try {
                        AppSettings.setCardMode(bleCardInto);
                        if(BluetoothConnectManager.getInstance().bluetoothService!=null){
                            BluetoothConnectManager.getInstance().bluetoothService.swipeMode = bleCardInto;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Mode 0 leaves the flag, counter and advertising unchanged. Mode 1 saves
                    // counter 2 and mode 3 saves counter 1. Mode 2 saves no counter but still sets
                    // the pushed flag and restarts advertising.
                    if (bleCardInto != 0) {
                        BleUtil.setPushedFlag(true);
                        if (bleCardInto == 1) {
                            BleUtil.saveCounter(2);
                        } else if (bleCardInto == 3) {
                            BleUtil.saveCounter(1);
                        }

                        BleManager.getInstance().stopAdvertising();
                        BleManager.getInstance().startAdvertising();
                    }
                    int nameLength = readerData[1];
                    // The name starts at index 3, so its nameLength-1 bytes must fit in the
                    // remaining length-3 bytes. A zero or negative length takes the empty-name
                    // path.
                    if (nameLength - 1 > readerData.length - 3) {
                        return null;
                    }
                    if (nameLength > 0) {
                        byte[] nameData = new byte[nameLength - 1];
                        System.arraycopy(readerData, 3, nameData, 0, nameLength - 1);
                        String name = new String(nameData, StandardCharsets.UTF_8);
                        LogUtil.log("GattAdvertiseDataUtil","刷卡 nameData: "+ name);
                        // 获取接收的打卡数据,作为刷卡数据返回
                        BluetoothConnectManager.getInstance().setBrCode(name);
                        AuthTokenDb.savePunchRecord(name,address);
                    }else {
                        BluetoothConnectManager.getInstance().setBrCode("");
                        AuthTokenDb.savePunchRecord("",address);
                    }
                    // The reply echoes the command byte in a status packet. That packet also folds
                    // its own plaintext into the key.
                    BluetoothConnectManager.getInstance().reportSuccess();
                    return buildStatusPacket(readerData[0]);
                }else if(readerData[0] == 0x41){
                    // Command 0x41: byte 1 counts the requested field codes, which follow from
                    // byte 2. For example, 41 02 01 04 asks for fields 1 and 4, and each one is
                    // encoded by encodeInfoField.
                    int nameLength = readerData[1];
                    if (nameLength < 0 || nameLength > readerData.length - 2) {
                        return null;
                    }
                    byte[] nameData = new byte[nameLength];
                    System.arraycopy(readerData, 2, nameData, 0, nameLength);
                    //cmdType：0x41-回复
                    return buildCardDataPacket(readerData[1], nameData);
                }else if(readerData[0] == 0x00){
                    BluetoothConnectManager.getInstance().reportError(1, readerData[2]);
                    return buildStatusPacket(readerData[0]);
                }else if(readerData[0] == 0x44){
                    // Command 0x44 keeps its name length in byte 2, not byte 1. The name starts at
                    // index 3 and is followed by one mode byte and a two-byte value.
                    byte[] nameData;
                    int nameLength = readerData[2];
                    if (nameLength < 0 || nameLength > readerData.length - 4) {
                        return null;
                    }
                    if (nameLength > 0) {
                        nameData = new byte[nameLength];
                        System.arraycopy(readerData, 3, nameData, 0, nameLength);
                        String name = new String(nameData, StandardCharsets.UTF_8);
                        LogUtil.log("GattAdvertiseDataUtil","刷卡 nameData: "+ name);
                        // 获取接收的打卡数据,作为刷卡数据返回
                        BluetoothConnectManager.getInstance().setBrCode(name);
                    }else {
                        BluetoothConnectManager.getInstance().setBrCode("");
                    }
                    //卡名后一字节：bit0~1 卡模式，bit2~3 键盘类型
                    int offset = 3 + nameLength;
                    // For example, 0x05 in the byte after the name gives card mode 1 (bits 0–1)
                    // and keyboardType 1 (bits 2–3).
                    int bleCardInto = readerData[offset] & 0x03;
                    int keyboardType = (readerData[offset] >> 2) & 0x03;
                    LogUtil.log("GattAdvertiseDataUtil","刷卡成功 keyboardType: "+ keyboardType);
                    // keyboardMode is only ever set to true here; no branch here resets it.
                    if(keyboardType == 1){
                        AppConstants.keyboardMode = true;
                    }
                    EventReporter.report("广播打卡： 刷卡成功，密码：keyboardType: "+ keyboardType);
                    try {
                            AppSettings.setCardMode(bleCardInto);
                            if(BluetoothConnectManager.getInstance().bluetoothService!=null){
                                BluetoothConnectManager.getInstance().bluetoothService.swipeMode = bleCardInto;
                                //随后2字节为反潜值（高字节在前）
                                int cause = (readerData[offset + 1] << 8 & 0xFF00) + (readerData[offset + 2] & 0xFF);
                                LogUtil.log("GattAdvertiseDataUtil","刷卡成功 antiPassbackValue: "+ cause);
                                BluetoothConnectManager.getInstance().bluetoothService.setCooldown(address,cause);
                                BluetoothConnectManager.getInstance().bluetoothService.markDeviceConnected(address);
                            }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (bleCardInto != 0) {
                        BleUtil.setPushedFlag(true);
                        if (bleCardInto == 1) {
                            BleUtil.saveCounter(2);
                        } else if (bleCardInto == 3) {

                            BleUtil.saveCounter(1);
                        }

                        BleManager.getInstance().stopAdvertising();
                        BleManager.getInstance().startAdvertising();
                    }
                    //回复打卡器打卡成功消息
                    BluetoothConnectManager.getInstance().reportSuccess();
                    return buildStatusPacket(readerData[0]);
                }else if(readerData[0] == 0x43){
                    //读卡器标定
                    byte rssiVal = readerData[2];
                    // Command 0x43: byte 2 is stored as the RSSI calibration value, which
                    // buildSwipeData later writes to advert byte 8. Advertising is stopped before
                    // the value is stored.
                    LogUtil.log("GattAdvertiseDataUtil","接受读卡器标定 rssiVal: "+ rssiVal);
                    BleManager.getInstance().stopAdvertising();
                    AppSettings.setRssiCalibValue(rssiVal);
                    BluetoothConnectManager.getInstance().reportSuccess();
                    //回复正常标定数据
                    return buildStatusPacket(readerData[0]);
                }
            }else if(data[0] == (byte) 90 && data[1]==1 && data[2] == 5) {
                byte[] readerData = decryptReaderData(data);
                if(readerData != null && readerData[0] == 0x01){
                    LogUtil.log("GattAdvertiseDataUtil","刷卡成功 statueType: "+ readerData[2]);
                }
            }
        // Unknown frame types and unknown commands fall through to here, so nothing is sent back.
        return null;
    }

    /**
     * 反馈数据解密
     * @param data
     * @return
     */
    private static byte[] decryptReaderData(byte[] data) {
        // 明文实际长度
        if (data.length < 4) {
            return null;
        }
        // Byte 3 gives the ciphertext length. It must be at least one 16-byte block and must fit
        // after the 4-byte header; for example, a 36-byte frame allows up to 32.
        int len = data[3];
        if (len < 16 || len > data.length - 4) {
            return null;
        }
        byte[] dataFrame = new byte[len];
        System.arraycopy(data, 4, dataFrame, 0, dataFrame.length);
        // The key is first XORed with the block kept from the last reply. After decryption it is
        // XORed with the last 16 received plaintext bytes. lastBlock is overwritten between the
        // two steps, so they cannot be swapped.
        xorSessionBlock(lastBlock);
        if(cipherType == 1){
            dataFrame = BleUtil.aes128Decrypt(len,dataFrame, aesKey128);
        }else if(cipherType == 2){
            dataFrame = BleUtil.aes256Encrypt(len,dataFrame, aesKey256);
        }
        // A null or short result is rejected before its final 16 bytes are read into lastBlock.
        if (dataFrame == null || dataFrame.length < len) {
            return null;
        }
        //保存最后16字节，供后续密钥异或使用
        System.arraycopy(dataFrame,len-16,lastBlock,0,16);
        LogUtil.log("GattAdvertiseDataUtil","读卡器明文数据 : "+BleUtil.toHexString(lastBlock));
        xorSessionBlock(lastBlock);
        return dataFrame;
    }

    /**
     * 生成标定广播
     * @return
     */
    public static byte[] buildCalibrationData(String address){
        // ===================== 1. 标定帧构造 =====================
        // 协议包总长度 = 14字节
        byte[] calibrationPacket = new byte[14];
        // 字节1: 设备类型，0xA5（固定值）
        calibrationPacket[0] = (byte) 0xA5;
        // 字节2: 设备协议号，须为0x01
        calibrationPacket[1] = 0x01;
        // 字节3: 数据类型，03(标定)
        calibrationPacket[2] = 0x03;
        // 字节4-8: 令牌编号，5字节
        tokenInfo = TokenUtils.getCurrentToken();
        // Token bytes are written only if a current token exists, is not deactivated and is still
        // inside its allowed offline days. Otherwise bytes 3–7 stay zero. The card number's hex
        // must decode to at least 5 bytes, or arraycopy throws.
        if (tokenInfo != null && !tokenInfo.getTokenDeactivate() && !DeviceTimeUtil.isExpired(tokenInfo.getDeviceLastUpdateTime(), tokenInfo.getAllowOfflineDays())) {
            byte[] tokenBytes = Base64Codec.hexToBytes(TokenUtils.getCardNumber());
            if (tokenBytes != null) {
                System.arraycopy(tokenBytes, 0, calibrationPacket, 3, 5);
            }
        }
        // 字节9-14: MAC地址，6字节
        if (!TextUtils.isEmpty(address)) {
            // The colons are stripped so that a MAC such as AA:BB:CC:DD:EE:FF becomes twelve hex
            // digits, which decode to the 6 bytes at 8–13.
            address = address.replace(":", "");
            byte[] macBytes = Base64Codec.hexToBytes(address);
            if (macBytes != null) {
                System.arraycopy(macBytes, 0, calibrationPacket, 8, 6);
            }
        }
        LogUtil.log("GattAdvertiseDataUtil","标定广播: "+BleUtil.toHexString(calibrationPacket));
        return calibrationPacket;
    }

    /**
     * 生成刷卡广播
     * @return
     */
    public static byte[] buildSwipeData(){
        // ===================== 1. 广播构造 =====================
        // 协议包总长度 = 10字节
        byte[] broadcastPacket = new byte[10];
        // 字节1: 设备类型，0xA5（固定值）
        broadcastPacket[0] = (byte) 0xA5;
        // 字节2: 设备协议号，须为0x01
        broadcastPacket[1] = 0x01;
        // 字节3: 数据类型，00(刷卡)
        broadcastPacket[2] = 0x00;
        // 字节4-8: 令牌编号，5字节
        tokenInfo = TokenUtils.getCurrentToken();
        // The token check is the same as in buildCalibrationData. With no valid token, the advert
        // still goes out with zero token bytes.
        if (tokenInfo != null && !tokenInfo.getTokenDeactivate() && !DeviceTimeUtil.isExpired(tokenInfo.getDeviceLastUpdateTime(), tokenInfo.getAllowOfflineDays())) {
            byte[] tokenBytes = Base64Codec.hexToBytes(TokenUtils.getCardNumber());
            if (tokenBytes != null) {
                System.arraycopy(tokenBytes, 0, broadcastPacket, 3, 5);
            }
        }
        LogUtil.log("GattAdvertiseDataUtil",AppSettings.getCardMode() + " --RssiCalibValue: "+AppSettings.getRssiCalibValue());
        // The stored calibration value is cast to a byte, so only its low 8 bits reach the advert.
        broadcastPacket[8] = AppSettings.getRssiCalibValue() == 0 ? 0 : (byte)AppSettings.getRssiCalibValue();
        // Card mode 1 maps to 0x05, mode 3 to 0x0d and any other mode to 0x01. buildRandomPacket
        // uses the same mapping for plaintext byte 7.
        if(AppSettings.getCardMode() == 1){
            broadcastPacket[9] = 0x05;
        }else if(AppSettings.getCardMode() == 3) {
            broadcastPacket[9] = 0x0d;
        }else {
            broadcastPacket[9] = 0x01;
        }
        LogUtil.log("GattAdvertiseDataUtil","刷卡广播: "+BleUtil.toHexString(broadcastPacket));
        return broadcastPacket;
    }

    /**
     * xor 校验
     * @param data
     * @return
     */
    private static byte xorChecksum(byte[] data, int len) {
        // XORs the first len bytes. For example, 5A 01 03 gives 0x58. len must not exceed
        // data.length.
        byte xor = 0x00;
        for (int i = 0; i < len; i++) {
            xor ^= data[i];
        }
        return xor;
    }

    /**
     * 将二维码数据的摘要逐级折叠异或为4字节
     * @return
     */
    private static byte[] foldMacDigest(){
        // The digest must be at least 32 bytes long. Folding its halves three times means output
        // byte i is the XOR of the digest bytes at i, i+4, i+8 and so on up to i+28.
        byte[] digest = Base64Codec.digest(qrCodeData);
        byte[] temp = new byte[16];
        // 前16个字节 与 后16个字节 两两异或
        for (int i = 0; i < 16; i++) {
            temp[i] = (byte) (digest[i] ^ digest[i + 16]);
        }

        // 前8个字节 与 后8个字节 两两异或
        byte[] folded = new byte[8];
        for (int i = 0; i < 8; i++) {
            folded[i] = (byte) (temp[i] ^ temp[i + 8]);
        }

        // 前4个字节 与 后4个字节 两两异或
        byte[] result = new byte[4];
        for (int i = 0; i < 4; i++) {
            result[i] = (byte) (folded[i] ^ folded[i + 4]);
        }
        return result;
    }


    /**
     * 生成二维码广播数据
     */
    public static byte[] buildQrAdvertData(String brCode) {
        // ===================== 1. 广播构造 =====================
        // 协议包总长度 = 13字节
        byte[] broadcastPacket = new byte[13];
        // 字节1: 设备类型，0xA5（固定值）
        broadcastPacket[0] = (byte) 0xA5;
        // 字节2: 设备协议号，须为0x01
        broadcastPacket[1] = 0x01;
        // 字节3: 数据类型，00(刷卡) 02(二维码)
        broadcastPacket[2] = 0x02;
        // 字节4-7: 二维码数据摘要折叠后的4个字节
        if (qrCodeData != null) {
            // This needs buildQrCode to have run successfully first. Otherwise bytes 3–6 stay
            // zero.
            byte[] digest4 = foldMacDigest();
            System.arraycopy(digest4, 0, broadcastPacket, 3, 4);
        }
        // 提取后12位
        byte[] randomBytes ;
        // Only the last 12 characters are used, and only the first six bytes returned by
        // toByteArray are copied into bytes 7–12. A null brCode throws here.
        if (brCode.length() > 12) {
            brCode = brCode.substring(brCode.length() - 12);
        }
        randomBytes = Base64Codec.toByteArray(brCode);
        System.arraycopy(randomBytes, 0, broadcastPacket, 7, 6);
        // ===================== 2. 打印构造后的广播数据 =====================
        LogUtil.log("GattAdvertiseDataUtil","二维码广播: "+BleUtil.toHexString(broadcastPacket));
        return broadcastPacket;
    }

    /**
     * 构造二维码数据
     * @return
     */
    public static byte[] buildQrCode(byte[] randomData){
        // qrCodeData is cleared first so that a failed token check leaves null rather than an
        // older code. Besides the usual checks, the token's QR data string must not be empty.
        qrCodeData = null;
        tokenInfo = TokenUtils.getCurrentToken();
        if (tokenInfo != null && !tokenInfo.getTokenDeactivate() && !TextUtils.isEmpty(tokenInfo.getTonkenQrcodeData()) && !DeviceTimeUtil.isExpired(tokenInfo.getDeviceLastUpdateTime(), tokenInfo.getAllowOfflineDays())) {
            byte[] key = Base64Codec.hexToBytes(tokenInfo.getTonkenQrcodeData());
            qrCodeData = BleUtil.getQrCodeWithCurrentTime(randomData,key);

        }
        return qrCodeData;
    }

    /**
     * 发送键盘数据给打卡器
     * @param key
     */
    public static void sendResponseToReader(byte key) {
        try {
            // setGattTarget must have been called before this. A null target throws, and the catch
            // below swallows it. The characteristic is looked up by UUID on the stored
            // characteristic's service.
            BluetoothGattCharacteristic characteristic = gattCharacteristic.getService().getCharacteristic(GattUuids.characteristicUuid);
            if (characteristic != null) {
                byte[] data = buildKeyboardPacket(key);
                characteristic.setValue(data);
                LogUtil.log("GattAdvertiseDataUtil", "键盘发送数据 : " + BleUtil.toHexString(data));
                // The last argument, false, sends a notification rather than an indication, so the
                // reader does not confirm receipt.
                BleManager.getInstance().getGattServer().notifyCharacteristicChanged(device, characteristic, false);

                LogUtil.log("GattAdvertiseDataUtil", "--------------------------------------------------------");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 构建刷卡数据包
     * @param count
     * @param bleData
     * @return
     */
    private static byte[] buildCardDataPacket(int count, byte[] bleData){
        // count is the reader's field count and bleData holds its field codes. The hex strings of
        // the fields are joined and then decoded once into blockData. Codes that give no data add
        // nothing.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(encodeInfoField(bleData[i]));
        }
        byte[] blockData = Base64Codec.hexToBytes(sb.toString());
        // The 3 extra bytes are the command, the length and the checksum. The mask rounds up to a
        // multiple of 16: a 10-byte block gives 13 and then 16, a 20-byte block gives 23 and then
        // 32. The result stays between 0 and 240.
        int dataLen = 3 + blockData.length;
        //按16字节对齐，其余为随机数
        int plaintextLen = (dataLen + 15) & 0xF0;
        //加密后的数据
        byte[] ciphertext;
        // This is the 4-byte header plus plaintextLen.
        byte[] dataFrame = new byte[20+plaintextLen-16];
        dataFrame[0] = (byte) 0x5A;
        dataFrame[1] = 0x01;
        dataFrame[2] = 0x03;
        dataFrame[3] = (byte) plaintextLen;
        //按16个为一组数据,如果不够后面补随机数
        byte[] plaintext = new byte[plaintextLen];
        plaintext[0] = 0x41;
        plaintext[1] = (byte)blockData.length;
        System.arraycopy(blockData, 0, plaintext, 2, blockData.length);
        System.arraycopy(plaintext,0,dataFrame,4, plaintextLen);
        // The checksum is taken before the random fill. It therefore covers header bytes 0–3, the
        // 0x41, the length and the block, and the zero tail adds nothing to the XOR.
        plaintext[2 + blockData.length] = xorChecksum(dataFrame, 3+plaintextLen);
        Random random = new Random();
        // Padding bytes are decimal digits 0–9, starting just after the checksum.
        for (int i = 3+blockData.length;i<plaintextLen;i++){
            plaintext[i] = (byte)random.nextInt(10);
        }
        // The final plaintext block is kept, but the key is not changed here. The next
        // decryptReaderData folds this block in.
        System.arraycopy(plaintext,plaintextLen-16,lastBlock,0,16);
        System.arraycopy(plaintext,0,dataFrame,4,plaintextLen);
        if(cipherType == 1){
            ciphertext = BleUtil.aes128Encrypt(plaintextLen,plaintext, aesKey128);
        }else if(cipherType == 2){
            ciphertext = BleUtil.aes256Encrypt(plaintextLen,plaintext, aesKey256);
        }else {
            ciphertext = plaintext;
        }
        System.arraycopy(ciphertext, 0, dataFrame, 4, plaintextLen);
        return dataFrame;
    }

    /**
     * 编码 info 字段
     * @param value
     * @return
     */
    private static String encodeInfoField(byte value) {
        byte[] data;
        // Each field is returned as hex of tag, length, value. An unusable token or an unknown
        // code returns an empty string, which drops the field from the packet.
        if(value == 1) {
            tokenInfo = TokenUtils.getCurrentToken();
            if (tokenInfo != null && !tokenInfo.getTokenDeactivate() && !DeviceTimeUtil.isExpired(tokenInfo.getDeviceLastUpdateTime(), tokenInfo.getAllowOfflineDays())) {
                byte[] laidBytes = Base64Codec.hexToBytes(tokenInfo.getTonkenQrcodeData());
                // The first decoded byte is a bit count, rounded up to whole bytes. For example,
                // 20 gives (20+7)/8 = 3, so data becomes 01 04 14 followed by 3 value bytes.
                int packetLength = (laidBytes[0] + 7) / 8;
                data = new byte[(3 + packetLength)];
                data[0] = 0x01;
                data[1] = (byte) (packetLength + 1);
                data[2] = laidBytes[0];
                System.arraycopy(laidBytes, 1, data, 3, packetLength);
                return Base64Codec.bytesToHex(data);
            } else {
                return "";
            }
        }else if(value == 2) {//position
            // Code 2 does not reload the token and relies on tokenInfo from an earlier call. The
            // position string must have at least 5 UTF-8 bytes.
            if (tokenInfo != null && !tokenInfo.getTokenDeactivate() && !DeviceTimeUtil.isExpired(tokenInfo.getDeviceLastUpdateTime(), tokenInfo.getAllowOfflineDays())) {
                byte[] positionBytes = tokenInfo.getPosition().getBytes(StandardCharsets.UTF_8);
                data = new byte[(2 + 5)];
                data[0] = 0x02;
                data[1] = 5;
                System.arraycopy(positionBytes, 0, data, 2, 5);
                return Base64Codec.bytesToHex(data);
            } else {
                return "";
            }
        }else if(value == 3) {//email
            // The length byte is a cast of the UTF-8 size, so a name longer than 127 bytes gives a
            // negative length byte.
            if (tokenInfo != null && !tokenInfo.getTokenDeactivate() && !DeviceTimeUtil.isExpired(tokenInfo.getDeviceLastUpdateTime(), tokenInfo.getAllowOfflineDays())) {
                byte[] emailBytes = tokenInfo.getAuthInfoName().getBytes(StandardCharsets.UTF_8);
                data = new byte[(2 + emailBytes.length)];
                data[0] = 0x03;
                data[1] = (byte) emailBytes.length;
                System.arraycopy(emailBytes, 0, data, 2, emailBytes.length);
                return Base64Codec.bytesToHex(data);
            } else {
                return "";
            }
        }else if(value == 4) {//当前时间
            data = new byte[(2 + 6)];
            data[0] = 0x04;
            data[1] = 6;
            // Six value bytes: the year's last two digits, then month, day, hour, minute and
            // second. The month gets +1 because Calendar months start at 0.
            Calendar cal = Calendar.getInstance();
            //年2位
            data[2] = (byte) Integer.parseInt(String.valueOf(cal.get(Calendar.YEAR)).substring(2));
            //月
            data[3] = (byte)(cal.get(Calendar.MONTH) + 1);
            //日
            data[4] = (byte)(cal.get(Calendar.DAY_OF_MONTH));
            //时
            data[5] = (byte)(cal.get(Calendar.HOUR_OF_DAY));
            //分
            data[6] = (byte)(cal.get(Calendar.MINUTE));
            //秒
            data[7] = (byte)(cal.get(Calendar.SECOND));
            return Base64Codec.bytesToHex(data);
        }
        return "";
    }

    /**
     * 用 offset 异或当前会话密钥
     * @param offset
     */
    private static void xorSessionBlock(byte[] offset) {
        // For AES-256 the same 16-byte block is XORed into both halves of the key. Any other
        // cipherType leaves the keys unchanged.
        if(cipherType == 1) {
            for (int i = 0; i < 16; i++) {
                aesKey128[i] ^= offset[i];
            }
        }else if(cipherType == 2) {
            // 用Offset异或前16字节
            for (int i = 0; i < 16; i++) {
                aesKey256[i] ^= offset[i];
            }
            // 用Offset异或后16字节
            for (int i = 16;i<32;i++){
                aesKey256[i] ^= offset[i-16];
            }
        }
    }

    /**
     * 对读卡器随机数进行混淆计算，生成会话密钥（AES-128/AES-256）
     * @param mixBytes
     */
    private static void deriveSessionKeys(byte[] mixBytes) {
        // The digest must give at least 32 bytes, because the indices below reach 31.
        mixBytes = Base64Codec.digest(mixBytes);
        // 前16字节：按高低半字节取索引，交换前后两半中的半字节
        for (int i = 0; i < 16; i++) {
            // For each of bytes 0–15, the high nibble picks an index from 0 to 15 and the low
            // nibble plus 16 picks one from 16 to 31, and the two bytes swap low nibbles. For
            // example, 0x3A swaps the low nibbles of bytes 3 and 26. Earlier swaps change bytes
            // that later steps read, so the order matters.
            byte b = mixBytes[i];
            // 拆两部分为索引
            byte highIndex = (byte) ((b >> 4) & 0x0F);
            byte lowIndex = (byte) ((b & 0x0F) + 16);
            // 交换半字节
            byte temp = mixBytes[highIndex];
            mixBytes[highIndex] = (byte) ((temp & 0xF0) | mixBytes[lowIndex] & 0x0F);
            mixBytes[lowIndex] = (byte) ((temp & 0x0F) | mixBytes[lowIndex] & 0xF0);

        }
        // 后16字节：同样按索引交换半字节
        for (int i = 16; i < 32; i++) {
            // The second pass picks its first index from 16 to 31 and its second from 0 to 15, and
            // the two bytes swap high nibbles instead.
            byte b = mixBytes[i];
            byte highIndex = (byte) (((b >> 4) & 0x0F) + 16);
            byte lowIndex = (byte) (b & 0x0F);

            // 交换半字节
            byte temp = mixBytes[highIndex];
            mixBytes[highIndex] = (byte) ((temp & 0x0F) | mixBytes[lowIndex] & 0xF0);
            mixBytes[lowIndex] = (byte) ((temp & 0xF0) | mixBytes[lowIndex] & 0x0F);
        }

        // AES-128 takes the XOR of the two mixed halves. AES-256 uses the 32 mixed bytes as they
        // are.
        if (cipherType == 1) {
            for (int i = 0; i < 16; i++) {
                // 前16字节与后16字节异或
                aesKey128[i] = (byte) (mixBytes[i] ^ mixBytes[16 + i]);
            }
        } else if (cipherType == 2) {
            // aesKey256 now refers to this same array, and xorSessionBlock changes it in place.
            aesKey256 = mixBytes;
        }
    }

    /**
     * 构建打卡器的键盘数据
     * @param cmd 按键值
     * 密码明文数据（第1~16个字节）:
     * 第1~3个字节=01H + 01H + key
     * 第四个字节为校验值
     * 第5个字节为0，第6~16个字节为0~9之间的随机数
     * @return
     */
    private static byte[] buildKeyboardPacket(byte cmd){
        // The header is 5A 01 04 10, with 0x10 giving a 16-byte body.
        byte[] dataFrame = new byte[20];
        dataFrame[0] = (byte) 0x5A;
        dataFrame[1] = 0x01;
        dataFrame[2] = 0x04;
        dataFrame[3] = 0x10;

        byte[] plaintext = new byte[16];
        plaintext[0] = 0x01;
        plaintext[1] = 0x01;
        plaintext[2] = cmd;
        System.arraycopy(plaintext, 0, dataFrame, 4, 3);
        // The checksum covers the header and 01 01 cmd. For example, cmd 0x05 gives
        // 5A^01^04^10^01^01^05 = 0x4A.
        plaintext[3] = xorChecksum(dataFrame, 7);
        Random random = new Random();
        for (int i = 5; i < 16; i++) {
            plaintext[i] = (byte) random.nextInt(10);
        }
        //保存明文块，供后续密钥异或使用
        System.arraycopy(plaintext,0,lastBlock,0,16);
        // The plaintext is copied into the frame here, but the encrypted bytes below overwrite it,
        // so only the ciphertext is sent. The key itself is not XORed in this method.
        System.arraycopy(plaintext, 0, dataFrame, 4, 16);
        EventReporter.report("广播打卡： 密码明文数据: ***");
        byte[] ciphertext;//加密后的数据

        if(cipherType == 1){
            ciphertext = BleUtil.aes128Encrypt(16,plaintext, aesKey128);
        }else if(cipherType == 2){
            ciphertext = BleUtil.aes256Encrypt(16,plaintext, aesKey256);
        }else {
            ciphertext = plaintext;
        }
        System.arraycopy(ciphertext, 0, dataFrame, 4, 16);
        return dataFrame;
    }
    /**
     * 构建随机数据包
     * @return
     */
    private static byte[] buildRandomPacket(String address){
        // Reply to a start frame, with header 5A 01 01 10. Plaintext layout: 00, 07, five token
        // bytes, the mode byte, the reader-status flag, a checksum, and six random digits.
        byte[] dataFrame = new byte[20];
        dataFrame[0] = (byte) 0x5A;
        dataFrame[1] = 0x01;
        dataFrame[2] = 0x01;
        dataFrame[3] = 0x10;

        byte[] plaintext = new byte[16];
        plaintext[0] = 0x00;//数据类型 1 字节 00 刷卡
        plaintext[1] = 0x07;//数据长度
        //令牌编号，5字节
        tokenInfo = TokenUtils.getCurrentToken();
        // The token check is the same as for the adverts. Without a usable token, bytes 2–6 stay
        // zero.
        if (tokenInfo != null && !tokenInfo.getTokenDeactivate() && !DeviceTimeUtil.isExpired(tokenInfo.getDeviceLastUpdateTime(), tokenInfo.getAllowOfflineDays())) {
            byte[] tokenBytes = Base64Codec.hexToBytes(TokenUtils.getCardNumber());
            if (tokenBytes != null) {
                System.arraycopy(tokenBytes, 0, plaintext, 2, 5);
            }
        }

        if(AppSettings.getCardMode() == 1){
            plaintext[7] = 0x05;
        }else if(AppSettings.getCardMode() == 3) {
            plaintext[7] = 0x0d;
        }else {
            plaintext[7] = 0x01;
        }
        //读卡器状态标志 1字节 (1=有状态,0=无)
        if(BluetoothConnectManager.getInstance().bluetoothService!= null){
            // The flag is 1 only if the service has an entry for this address and that entry's
            // status is non-null.
            ReaderState reader = BluetoothConnectManager.getInstance().bluetoothService.findDeviceByAddress(address);
           if(reader != null && reader.status != null){
               plaintext[8] = 0x01;
           }else {
               plaintext[8] = 0x00;
           }
        }else {
            plaintext[8] = 0x00;
        }
        LogUtil.log("GattAdvertiseDataUtil","sendToReaderRandomData : "+ plaintext[8]);
        System.arraycopy(plaintext, 0, dataFrame, 4, 16);
        // The checksum is taken over the first 13 frame bytes: the header plus plaintext bytes
        // 0–8.
        plaintext[9] = xorChecksum(dataFrame, 13);
        Random random = new Random();
        //第11~16个字节为随机字节
        for (int i = 10; i < 16; i++) {
            plaintext[i] = (byte) random.nextInt(10);
        }
        //保存明文块，供后续密钥异或使用
        System.arraycopy(plaintext,0,lastBlock,0,16);
        // lastBlock is now saved, but the key stays unchanged until the reader's next frame is
        // decrypted.
        System.arraycopy(plaintext,0,dataFrame,4,16);
        byte[] ciphertext;//加密后的数据

        if(cipherType == 1){
            ciphertext = BleUtil.aes128Encrypt(16,plaintext, aesKey128);
        }else if(cipherType == 2){
            ciphertext = BleUtil.aes256Encrypt(16,plaintext, aesKey256);
        }else {
            ciphertext = plaintext;
        }
        System.arraycopy(ciphertext, 0, dataFrame, 4, 16);
        return dataFrame;
    }

    /**
     * 构建状态数据包
     * @param cmd
     * @return
     */
    private static byte[] buildStatusPacket(byte cmd){
        // Acknowledgement frame with header 5A 01 03 10. The plaintext is the echoed command, then
        // 01, then 00.
        byte[] dataFrame = new byte[20];
        dataFrame[0] = (byte) 0x5A;
        dataFrame[1] = 0x01;
        dataFrame[2] = 0x03;
        dataFrame[3] = 0x10;

        byte[] plaintext = new byte[16];
        plaintext[0] = cmd;
        plaintext[1] = 0x01;
        plaintext[2] = 0x00;
        System.arraycopy(plaintext, 0, dataFrame, 4, 16);
        // Bytes 3–15 are still zero when copied, so the checksum covers only the header and cmd 01
        // 00. For example, cmd 0x42 gives 0x0B.
        plaintext[3] = xorChecksum(dataFrame, 7);
        Random random = new Random();
        for (int i = 4; i < 16; i++) {
            plaintext[i] = (byte) random.nextInt(10);
        }
        //保存明文块，供后续密钥异或使用
        System.arraycopy(plaintext,0,lastBlock,0,16);
        System.arraycopy(plaintext,0,dataFrame,4,16);
        byte[] ciphertext;//加密后的数据

        if(cipherType == 1){
            ciphertext = BleUtil.aes128Encrypt(16,plaintext, aesKey128);
        }else if(cipherType == 2){
            ciphertext = BleUtil.aes256Encrypt(16,plaintext, aesKey256);
        }else {
            ciphertext = plaintext;
        }
        System.arraycopy(ciphertext, 0, dataFrame, 4, 16);

        // Unlike the other builders, this one folds its own plaintext block into the key right
        // after encrypting.
        xorSessionBlock(lastBlock);
        return dataFrame;
    }

    /**
     * 设置特征值
     * @param gattCharacteristic
     */
    public static void setGattTarget(BluetoothGattCharacteristic gattCharacteristic ,BluetoothDevice device) {
        // The stored references are the ones sendResponseToReader uses later.
        GattAdvertiseDataUtil.gattCharacteristic = gattCharacteristic;
        GattAdvertiseDataUtil.device = device;
    }

    /**
     * 检查授权
     * @return
     */
    public static boolean checkAuthorization(){
        // Returns true when the token fails a check and an error is reported: code 14 if it is not
        // usable, code 15 if it is not valid. Returns false when both checks pass or when a check
        // throws.
        try {
            if (!TokenUtils.isCurrentTokenUsable()) {
                BluetoothConnectManager.getInstance().reportError(1,14);
                return true;
            }
            if (!TokenUtils.isCurrentTokenValid()) {
                BluetoothConnectManager.getInstance().reportError(1,15);
                return true;
            }
        }catch (Exception e1){
            e1.printStackTrace();
        }
        return false;
    }
}
