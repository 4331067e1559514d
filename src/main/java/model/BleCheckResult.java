package model;

import java.util.ArrayList;
import java.util.List;

/**
 * Result of BleUtil.authenticateRemote: status 0 ok, 1 bad input, 2 outside the valid period,
 * otherwise the native status; on success the 192 token bytes as chunks and the token's times.
 */
public class BleCheckResult {
    public int status;
    public List<byte[]> chunks = new ArrayList<>();
    /** yy MM dd HH mm ss */
    public byte[] startTime = new byte[6];
    public byte[] endTime = new byte[6];
    public byte[] reserved1 = new byte[5];
    public byte[] reserved2 = new byte[15];
    public byte[] reserved3 = new byte[16];
}
