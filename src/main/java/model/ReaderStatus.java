package model;

/**
 * What a reader advertises, decoded by BleUtil.toDeviceInfo from the 6-byte manufacturer payload
 * (class id, firmware version, then four data bytes).
 */
public class ReaderStatus {
    /** Payload byte 0: bits 0-1 signal strategy, bits 3-4 fence type, bits 5-7 abilities. */
    public byte classId;
    /** Payload byte 1. */
    public byte firmwareVersion;
    public byte thirdByte;
    public byte fourthByte;
    public byte fifthByte;
    public byte sixthByte;
    /** Bits 3-4 of the class id: 0 none, 1 entry, 3 exit, checked against BleUtil.getFenceMode(). */
    public int fenceType;
    /** Length of the manufacturer payload. */
    public int protocolVersion;
    /** The manufacturer payload as hex. */
    public String readerId;
    /** False when the reader advertises its disable bit (bit 7 of byte 2). */
    public boolean showInList;
    public int subType;
    public DeviceFlags flags;
    /** Bits of byte 4 (firmware 32 and above); bits 0 to 5 have their own fields below. */
    public int flag6, flag7;
    /** Bit 1 of byte 4: 1 = the reader scans QR codes (QR valid time, QR brightness settings). */
    public int qrcodeSupport;
    /** Bit 2 of byte 4: 1 = the reader keeps a clock (reader time, QR time settings). */
    public int timeSupport;
    /** Bit 3 of byte 4: 1 = the reader offers the card/PIN authentication modes. */
    public int parkSupport;
    /** Bit 0 of byte 4: the keyboard mode handed to ReaderListener.onReaderFound. */
    public int option;
    /** Bit 4 of byte 4: 1 = the reader is calibrated through the phone's advertisement. */
    public int swipeMode;
    /** Bit 5 of byte 4: 1 = single-write reader, also the alternate distance table. */
    public int cardType;
    /** Advertised distance level, e.g. 2.5. */
    public double label;
    /** RSSI magnitude limit computed from the level; 0 = none. */
    public int smartRssi;
    /** Low nibble of byte 3 (firmware 24 and above). */
    public int groupId;
    /** High nibble of byte 3, kept in place (firmware 24 and above); 0 = any member. */
    public int memberId;
}
