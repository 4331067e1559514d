/*
 * Robolectric tests of the reader byte protocol. NFC data is split into fixed 19-byte frames, each
 * with a sequence number and an xor byte. A 55-byte firmware-settings frame is built as the reader
 * would send it, then read back from two chunks and refused once its xor is wrong. A BLE
 * advertising record is parsed into a name and a manufacturer payload, and the payload is unpacked
 * into ReaderStatus fields.
 */
package com.bluetooth.btcardsdk.bluetoothutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import model.ReaderStatus;

/** Reader protocol rules: data frames with their xor, the firmware frame's xor check, scan-record parsing. */
@RunWith(RobolectricTestRunner.class)
public class ReaderFrameTest {

    @Test
    public void dataFramesCarryLengthSequenceAndXor() {
        // Data bytes 1 to 40 are all non-zero, so a padding zero could not be mistaken for data.
        byte[] data = new byte[40];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i + 1);
        }
        List<byte[]> frames = BleUtil.buildNfcFrames(RuntimeEnvironment.getApplication(), data, 32, 32);
        // 12 bytes in the first frame, then 14 + 6 (padded from the data) in two more.
        assertEquals(3, frames.size());
        for (int n = 0; n < frames.size(); n++) {
            byte[] f = frames.get(n);
            // Every frame is 19 bytes: 0xA0 first, the sequence number at index 2, the xor of the
            // first 17 bytes at index 17, and 0xB0 last.
            assertEquals(19, f.length);
            assertEquals((byte) 0xA0, f[0]);
            assertEquals(n, f[2]);
            assertEquals((byte) 0xB0, f[18]);
            assertEquals(BleUtil.xorChecksum(f, 17), f[17]);
        }
        // The first frame carries 32 followed by its one's complement (~32 = 0xDF), then 1.
        assertEquals(32, frames.get(0)[3]);
        assertEquals((byte) ~32, frames.get(0)[4]);
        assertEquals(1, frames.get(0)[5]);
        assertEquals(13, frames.get(1)[3]);
    }

    @Test
    public void firmwareFrameIsReadOnlyWithItsXor() {
        // Frame layout: 0x5B start, total length 55, 0xD5 at index 4, 48 settings bytes from index
        // 5 to 52, the xor of bytes 0 to 52 at index 53, and 0xB5 at the end.
        byte[] frame = new byte[55];
        frame[0] = 0x5B;
        frame[1] = 55;
        frame[4] = (byte) 0xD5;
        byte[] settings = new byte[48];
        settings[0] = 'R';
        System.arraycopy(settings, 0, frame, 5, 48);
        // The reader's side: encode the settings with the same transform the app decodes with.
        byte[] encoded = BleUtil.decodeGetFirmDataBytes(frame, 55);
        System.arraycopy(encoded, 0, frame, 5, 48);
        frame[53] = BleUtil.xorChecksum(frame, 53);
        frame[54] = (byte) 0xB5;

        // The frame arrives as a 20-byte chunk and a 35-byte chunk; decodeFirmData joins the
        // chunks before checking the frame and decoding the settings.
        byte[] read = BleUtil.decodeFirmData(Arrays.asList(Arrays.copyOf(frame, 20), Arrays.copyOfRange(frame, 20, 55)));
        assertNotNull(read);
        assertEquals('R', read[0]);

        // One flipped bit in the xor byte is enough for the whole frame to be refused with null.
        frame[53] ^= 1;
        assertNull(BleUtil.decodeFirmData(Collections.singletonList(frame)));
    }

    @Test
    public void scanRecordGivesReaderStatus() {
        // Standard BLE advertising structures, each a length byte that counts its type byte:
        // flags, a 16-bit service list, 6 bytes of manufacturer data (A9 21 19 A5 31 00), the
        // complete local name "BR#01", and a 0 length that ends the record.
        byte[] record = {
                0x02, 0x01, 0x06,
                0x03, 0x03, 0x01, 0x30,
                0x07, (byte) 0xFF, (byte) 0xA9, 33, 0x19, (byte) 0xA5, 0x31, 0x00,
                0x06, 0x09, 'B', 'R', '#', '0', '1',
                0x00};
        BleUtil.ScanRecord scan = BleUtil.parseScanRecord(record);
        assertEquals("BR#01", scan.getDeviceName());
        // The scan length is the manufacturer payload length: 0x07 minus its type byte gives 6.
        assertEquals(6, scan.getScanLength());

        ReaderStatus status = BleUtil.toDeviceInfo(scan);
        assertEquals((byte) 0xA9, status.classId);
        assertEquals(33, status.firmwareVersion);
        // 0xA9 is 1010 1001 in binary. (0xA9 >> 3) & 3 = 1 gives the fence type; 0xA9 >> 5 = 101
        // sets bits 0 and 2 and leaves bit 1 clear, which matches showToGo, directConnect and
        // shakeOpen in that order.
        assertEquals(1, status.fenceType);                  // bits 3-4 of 0xA9
        assertTrue(status.flags.showToGo);                  // abilities 0xA9 >> 5 = 5
        assertFalse(status.flags.directConnect);
        assertTrue(status.flags.shakeOpen);
        assertEquals(2.5, status.label, 0.001);             // 0x19 = 25 tenths
        assertTrue(status.showInList);
        // 0xA5 gives the group from its low nibble (5) and the member from its high nibble (0xA0).
        assertEquals(5, status.groupId);
        assertEquals(0xA0, status.memberId);
        assertEquals(1, status.swipeMode);                  // bit 4 of 0x31
        assertEquals(1, status.cardType);                   // bit 5 of 0x31
        assertEquals(1, status.option);

        // A longer manufacturer payload is skipped whole: the name after it is read.
        byte[] longer = {0x09, (byte) 0xFF, (byte) 0xA9, 33, 0x20, 0x20, 0x20, 0x20, 0x20, 0x20, 0x06, 0x09, 'B', 'R', '#', '0', '2', 0x00};
        // The parser steps over each structure by its length byte. 0x09 covers 8 payload bytes, so
        // the name structure begins at index 10.
        assertEquals("BR#02", BleUtil.parseScanRecord(longer).getDeviceName());
    }
}
