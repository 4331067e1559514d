package model;

/**
 * The last three readers in range that are shown in the list (name1 the latest) and their count.
 */
public class ScanStats {
    public String name1;
    public String name2;
    public String name3;
    public String address1;
    public String address2;
    public String address3;
    public int count;
}
