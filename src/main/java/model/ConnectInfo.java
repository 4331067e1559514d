package model;

import android.bluetooth.BluetoothDevice;

/**
 * A copy of the chosen reader's state that the service hands to its ReaderListener.
 */
public class ConnectInfo {
    public String name;
    public BluetoothDevice device;
    public String readerId;
    public int cooldownLeft;
    public int cooldown;
    public int averageRssi;
    public boolean crowded;
    public ReaderStatus status;
    public boolean showInList;
    public int option;
    public DeviceFlags flags;
}
