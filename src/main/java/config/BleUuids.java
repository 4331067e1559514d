package config;

import android.os.ParcelUuid;

/**
 * Scan filters for the readers: the 16-bit service UUIDs 0x3001, 0x3002 and 0x3003 on the
 * Bluetooth base UUID. A reader advertises one of them right after its flags ("02 01 06 03 03
 * xx 30"); BleUtil.toDeviceInfo reads the two bytes back as AppConstants.HEADER_TYPE_A/B.
 */
public class BleUuids {
    public static final ParcelUuid UUID_A = ParcelUuid.fromString("00003001-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid UUID_B = ParcelUuid.fromString("00003002-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid UUID_C = ParcelUuid.fromString("00003003-0000-1000-8000-00805f9b34fb");
    public static final ParcelUuid UUID_MASK = ParcelUuid.fromString("0000ffff-ffff-ffff-ffff-ffffffffffff");
}
