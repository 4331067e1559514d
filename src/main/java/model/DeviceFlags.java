package model;

/**
 * A reader's advertised abilities and the local marks that the service keeps per reader.
 */
public class DeviceFlags {
    public boolean marked;
    public boolean showToGo;
    public boolean directConnect;
    public boolean shakeOpen;
    public boolean showToGoUsed;
    public boolean directUsed;
    public int option;
}
