/*
 * Robolectric tests showing that what a token grants comes from its data, whether it arrived from
 * a programmer, a pairing code or a cloud key. The first test authorizes locally, then swipes card
 * readers chosen by firmware, group byte and options. It then reads the token's holder name from
 * the manager list and from a phone reader, reads the NFC credentials, and checks the QR code. The
 * other two tests each install a token by their own route and check only that the QR code opens
 * with the token's QR key. Device fakes and flow helpers are shared with the other job test
 * classes through Start and static imports.
 */
package com.bluetooth.lock;

import static com.bluetooth.lock.CloudTokenJobsTest.awaitDialog;
import static com.bluetooth.lock.CloudTokenJobsTest.cardNumber;
import static com.bluetooth.lock.CloudTokenJobsTest.scan;
import static com.bluetooth.lock.CloudTokenJobsTest.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import app.local.Base64Codec;
import codec.HexUtil;
import devices.CardReader;
import devices.NfcReader;
import devices.PhoneReader;
import devices.Programmer;
import devices.TokenData;
import start.Start;
import tokenserver.TokenServer;

/**
 * What a token grants comes from its data, alike for a programmer's, a pairing code's and a cloud key's token
 * (their swipes: AuthorizationJobsTest, CloudTokenJobsTest).
 */
@RunWith(RobolectricTestRunner.class)
public class TokenGrantsJobsTest {
    /**
     * Hex keys set on the tokens; LOCK_MAC is stored as the NFC card serial and is expected back
     * in the NFC read responses, followed by "9000".
     */
    private static final String QR_KEY = "A0A1A2A3A4A5A6A7A8A9AAABACADAEAFB0B1B2B3B4B5B6B7B8B9BABBBCBDBEBF";
    private static final String NFC_KEY = "00112233445566778899aabbccddeeff";
    private static final String LOCK_MAC = "a1b2c3d4e5f6";

    @Test
    public void aLocallyAuthorizedPhoneUsesEveryCredentialItsTokenGrants() throws Exception {
        Programmer programmer = Start.programmerInRange();
        // programmer.next is the token the programmer will hand over, so its grants are set before
        // authorizing.
        TokenData grants = programmer.next;
        grants.groupMember = 0x21;
        grants.qrKey = QR_KEY;
        grants.nfcFileId = "1001";
        grants.nfcKeyNumber = "02";
        grants.nfcCardKey = NFC_KEY;
        grants.nfcCardSerial = LOCK_MAC;
        Activity main = PeripheralJobsTest.mainScreen();
        // The not-authorized dialog has to be confirmed before local authorization can start.
        Start.confirmDialog(main, R.string.dialog_not_authorized, 0);
        Start.authorizeLocally(main);
        // The programmer leaves range, so only the readers created below are in range for the
        // swipes.
        programmer.leaveRange();
        byte[] card = HexUtil.hexToBytes("1516171819");

        // Firmware 32 with group byte 0 gets the card without any group check.
        assertSwiped(walkTo(reader("BR#0101", 32, (byte) 0, (byte) 0)), card);
        // Readers from firmware 33 on: listed and swiped for the token's group and member only.
        CardReader otherMember = reader("BR#0302", 33, (byte) 0x31, (byte) 0);
        otherMember.comeInRange();
        assertSwiped(walkTo(reader("BR#0301", 33, (byte) 0x21, (byte) 0)), card);
        // Member 0: the token's group is enough.
        assertSwiped(walkTo(reader("BR#0303", 33, (byte) 0x01, (byte) 0)), card);
        assertNull(BluetoothAplication.getInstance().getBleService().findDeviceByAddress(otherMember.address));
        assertTrue(otherMember.frames.isEmpty());
        otherMember.leaveRange();
        // A card-type-1 reader takes the token's first 32 bytes in one frame.
        CardReader single = walkTo(reader("BR#0401", 32, (byte) 0, (byte) 0x20));
        assertSwiped(single, card);
        assertEquals((byte) 0xB8, single.frames.get(1)[2]);
        single.leaveRange();

        Activity manager = Robolectric.buildActivity(AuthMangerActivity.class,
                new Intent().putExtra("AuthStatus", false).putExtra("CancleType", 1)).setup().get();
        Start.idle(0);
        RecyclerView list = manager.findViewById(R.id.auth_recy_Mgr);
        assertEquals("Alice", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_auth_name)).getText().toString());

        PhoneReader gate = PeripheralJobsTest.inRange(new PhoneReader("C0:11:22:33:44:55", "Gate", -50),
                BluetoothAplication.getInstance().getBleService());
        // requestInfo(3) answers with 3 at byte 2, the name length at byte 3 and the UTF-8 name
        // from byte 4.
        assertTrue(gate.connect());
        gate.start();
        byte[] info = gate.requestInfo((byte) 3);
        assertEquals(3, info[2]);
        assertEquals("Alice", new String(info, 4, info[3], StandardCharsets.UTF_8));
        gate.leaveRange();

        NfcReader nfc = new NfcReader();
        // Reading with the token's NFC key and file id must return the serial followed by "9000";
        // the DESFire read adds a leading "00", and the NDEF text ends with the card digits.
        assertEquals(LOCK_MAC + "9000", nfc.cpuRead(HexUtil.hexToBytes(NFC_KEY), "1001", 6));
        assertEquals("00" + LOCK_MAC + "9000", nfc.desfireRead(false, HexUtil.hexToBytes(NFC_KEY), "02", "01", 6));
        assertTrue(new String(HexUtil.hexToBytes(nfc.ndefRead()), StandardCharsets.US_ASCII).endsWith("1516171819"));

        assertQrKeyedBy(main, QR_KEY);
    }

    @Test
    public void aPairingCodesTokenShowsTheQrOfItsKey() throws Exception {
        // The QR key is set before data.bytes() is packed into the pairing code, so it travels
        // inside the token.
        TokenData data = new TokenData("R01", 21, 0x0102030405L);
        data.qrKey = QR_KEY;
        Activity main = PeripheralJobsTest.mainScreen();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity remote = Start.openAuthorization(main, R.id.remote_auth_layout, RemoteAuthActivity.class);
        scan(remote, R.id.RemoteScanLayout, AuthorizationJobsTest.pairingCode(BleUtil.buildPhoneCodeString(), data.bytes(), -1, 30));
        tap(DialogInterface.BUTTON_POSITIVE);
        Start.backToMain(remote);
        assertQrKeyedBy(main, QR_KEY);
    }

    @Test
    public void aCloudKeysTokenShowsTheQrOfItsKey() throws Exception {
        // The server is built with port 0, and getPort supplies the port put into the scanned URL.
        TokenServer server = new TokenServer(0);
        try {
            TokenData issued = new TokenData("C01", 9, 0x0A0B0C0D0EL);
            issued.qrKey = QR_KEY;
            byte[] data = issued.bytes();
            // The token is issued under its card number as Base64 of its bytes.
            server.issue(cardNumber(data), Base64Codec.encode(data), 0);
            Activity main = PeripheralJobsTest.mainScreen();
            CloudTokenJobsTest.network(true);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
            Activity add = Start.openAuthorization(main, R.id.cloud_auth_layout, AuthCloudV3Activity.class);
            scan(add, "{\"url\":\"http://127.0.0.1:" + server.getPort() + "\",\"cardNumber\":\"" + cardNumber(data) + "\"}");
            awaitDialog(add.getString(R.string.added_success_msg));
            tap(DialogInterface.BUTTON_POSITIVE);
            Start.backToMain(add);
            assertQrKeyedBy(main, QR_KEY);
        } finally {
            // The server is stopped even when an assertion fails.
            server.stop();
        }
    }

    private static CardReader reader(String name, int firmware, byte groupMember, byte options) {
        // The address comes from the name: "BR#0301" gives substring(3,5) "03" and substring(5)
        // "01", so "C0:FF:EE:00:03:01".
        CardReader reader = new CardReader("C0:FF:EE:00:" + name.substring(3, 5) + ":" + name.substring(5), name, "K01", 7, -50);
        reader.firmware = (byte) firmware;
        reader.group = groupMember;
        reader.options = options;
        return reader;
    }

    /** The user walks to the reader (the app connects to a device at most once in 2 s). */
    private static CardReader walkTo(CardReader reader) throws InterruptedException {
        // Two seconds pass before each reader appears, so the app's limit of one connection per
        // device every 2 s does not block the next swipe.
        Thread.sleep(2000);
        reader.comeInRange();
        return reader;
    }

    private static CardReader assertSwiped(CardReader reader, byte[] card) throws InterruptedException {
        // The test waits until the reader has received a card, compares the first one and then
        // takes the reader out of range.
        BleReaderJobsTest.waitFor(() -> !reader.cardsRead.isEmpty());
        assertArrayEquals(card, reader.cardsRead.get(0));
        reader.leaveRange();
        return reader;
    }

    /** The QR tab is offered, and its code opens with the token's QR key to the phone's time code. */
    private static void assertQrKeyedBy(Activity main, String qrKey) throws Exception {
        assertTrue(Start.showQrTab(main));
        byte[] qr = PeripheralJobsTest.qrBytes(main.findViewById(R.id.img_show_QRcode));
        // The cipher text runs from byte 3 to two bytes before the end, and qr.length - 5 is
        // passed as its length; any leading non-digits are removed from the phone's time before it
        // is compared with the decrypted hour.
        byte[] plain = BleUtil.aes128Decrypt(qr.length - 5, Arrays.copyOfRange(qr, 3, qr.length - 2), HexUtil.hexToBytes(qrKey));
        String phoneTime = ((TextView) main.findViewById(R.id.tv_date_phone)).getText().toString().replaceAll("^[^0-9]*", "");
        PeripheralJobsTest.assertQrHourNear(phoneTime, plain);
    }
}
