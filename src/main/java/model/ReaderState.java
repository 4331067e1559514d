/*
 * Holds one reader's state as the service fills it in. RSSI samples added with addRssi reach the
 * average only when computeAverage runs, and getAverageRssi returns the last computed value, or 0
 * before any.
 */
package model;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * One reader in the service's device list: its last advertisement, cooldown and RSSI history.
 */
public class ReaderState {
    /** Samples kept for the average and the stability check. */
    private static final int HISTORY_SIZE = 10;

    public BluetoothDevice device;
    public DeviceFlags flags;
    public ReaderStatus status;
    public int cooldown;
    public int cooldownLeft;
    public int requestedCooldown;
    public String swipeStyle;
    public int missedTicks;
    public boolean visible;
    public int rawRssi;
    public byte[] scanRecord;
    public String readerId;
    public String name;
    public boolean crowded;
    /** Oldest first. */
    public List<RssiSample> rssiHistory = new ArrayList<>();
    private int averageRssi;

    public static class RssiSample {
        public int rssi;

        public RssiSample(int rssi) {
            this.rssi = rssi;
        }
    }

    public void addRssi(int rssi) {
        rssiHistory.add(new RssiSample(rssi));
        if (rssiHistory.size() > HISTORY_SIZE) {
            // Drops the oldest sample so the window holds at most HISTORY_SIZE (10) values.
            rssiHistory.remove(0);
        }
    }

    public void computeAverage() {
        if (rssiHistory.isEmpty()) {
            // With no samples the previous average stays.
            return;
        }
        int sum = 0;
        for (RssiSample sample : rssiHistory) {
            sum += sample.rssi;
        }
        // Integer division truncates toward zero: samples -60 and -61 sum to -121 and average to
        // -60.
        averageRssi = sum / rssiHistory.size();
    }

    public int getAverageRssi() {
        return averageRssi;
    }
}
