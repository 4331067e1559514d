package model;

/**
 * One scanned reader in the screens' reader lists.
 */
public class ReaderInfo {
    public String name;
    public String address;
    public int rssi;
    /** The firmware version the reader advertises. */
    public int type;

    public void copyFrom(ReaderInfo other) {
        name = other.name;
        address = other.address;
        rssi = other.rssi;
        type = other.type;
    }
}
