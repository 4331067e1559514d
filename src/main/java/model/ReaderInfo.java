package model;

/**
 * One scanned reader in the screens' reader lists.
 */
public class ReaderInfo {
    public String name;
    public String address;
    public int rssi;
    public int type;
}
