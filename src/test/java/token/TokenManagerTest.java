/*
 * Tests TokenManager against a TokenServer on loopback that is built fresh for each test with port
 * 0 and stopped afterwards; url() reads back the port it actually got. Each test issues or cancels
 * tokens on that server, then feeds TokenManager a scanned, encoded or clipboard code. It checks
 * the return values, error messages and rows in AuthTokenDb. TokenManager.getInstance() is shared,
 * so what one parseScanResult call reads is what later calls in the same test work on.
 */
package token;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;
import com.bluetooth.lock.CloudTokenJobsTest;

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.TokenUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.Start;
import tokenserver.TokenServer;

/** Cloud codes and server answers as TokenManager reads them (the token server stand-in on loopback). */
@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {
    private TokenServer server;

    @Before
    public void startServer() throws Exception {
        Start.phone();
        // Port 0 is passed here, so every URL is built from getPort() instead of a fixed number.
        server = new TokenServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void checkAnswersFromTheServersStore() throws Exception {
        AuthTokenInfo token = new AuthTokenInfo();
        token.setAuthUrl("http://127.0.0.1:" + server.getPort());
        token.setCardNumber("0102030405");
        token.setAccessKey("AABB");

        // The order matters: the card is unknown at first (refused), then it is issued with 0
        // offline days ("ok"), then it is cancelled ("cancelled").
        assertTrue(TokenManager.getInstance().checkToken(token, "1.0").contains("refused"));
        server.issue("0102030405", "AABB", 0);
        assertTrue(TokenManager.getInstance().checkToken(token, "1.0").contains("\"ok\""));
        server.cancel("0102030405");
        assertTrue(TokenManager.getInstance().checkToken(token, "1.0").contains("cancelled"));
    }

    @Test
    public void scannedCodesGiveTheFormsInputsAndAnythingElseIsNoCode() {
        TokenManager manager = TokenManager.getInstance();
        // The code has no eucMode key, so getEucMode() is expected to be 0 while ccMode and the
        // PIN come from the JSON.
        assertTrue(manager.parseScanResult("{\"url\":\"http://127.0.0.1:1\",\"cardNumber\":\"0A\",\"ccMode\":1,\"cc\":\"K1\","
                + "\"pinMode\":1,\"pin\":\"77\",\"tokenData\":\"AB\"}"));
        assertEquals(1, manager.getCcMode());
        assertEquals(0, manager.getEucMode());
        assertEquals("77", manager.getPinValue());
        assertEquals("AB", manager.getStoredToken());
        assertEquals("http://127.0.0.1:1", manager.getServerUrl());

        // Text that is not JSON is rejected, and the modes read from the previous code no longer
        // hold: their sum falls back to 0.
        assertFalse(manager.parseScanResult("BTDA#12345"));
        assertEquals(0, manager.getCcMode() + manager.getPinMode());
        // No server is asked for a code that was not read, and the message stays.
        assertFalse(manager.checkStoredToken());
        assertEquals("Not an authorization code", manager.getErrorMessage());
    }

    @Test
    public void transferCodeMovesTheTokenOnceAtItsServer() throws Exception {
        byte[] data = CloudTokenJobsTest.tokenData("T01", 3, 0x30);
        server.issue(CloudTokenJobsTest.cardNumber(data), Base64Codec.encode(data), 2);
        AuthTokenInfo token = TokenUtils.saveCloudToken(data, url(), 0);
        String code = TokenManager.getInstance().encodeToken(token);

        assertTrue(TokenManager.getInstance().parseScanResult(code));
        String moved = TokenManager.getInstance().getTokenData();
        // A transfer keeps the first 64 characters of the access key but replaces the rest, so the
        // old key stops matching at the server.
        assertEquals(token.getAccessKey().substring(0, 64), moved.substring(0, 64));
        assertNotEquals(token.getAccessKey(), moved);
        assertEquals(2, TokenManager.getInstance().getAllowOfflineDays());
        // The same picture scanned again holds the old copy, which the server no longer knows.
        assertFalse(TokenManager.getInstance().parseScanResult(code));
        assertEquals("unknown token", TokenManager.getInstance().getErrorMessage());
    }

    @Test
    public void refusalsAndUnreachableServersLeaveTheirMessageOrTheTokenAsItWas() {
        byte[] data = CloudTokenJobsTest.tokenData("V01", 4, 0x40);
        String card = CloudTokenJobsTest.cardNumber(data);
        server.issue(card, Base64Codec.encode(data), 3);
        String code = "{\"url\":\"" + url() + "\",\"cardNumber\":\"" + card + "\",\"tokenData\":\"" + Base64Codec.encode(data) + "\"}";
        TokenManager manager = TokenManager.getInstance();

        manager.parseScanResult(code);
        // The first verify binds the token to "phone-1" and stores it with the server's 3 offline
        // days; a second verify from "phone-2" is refused.
        assertTrue(manager.verifyToken("phone-1"));
        AuthTokenInfo stored = AuthTokenDb.findAuthTokenByKeys("V01", "4");
        assertEquals(3, stored.getAllowOfflineDays());
        manager.parseScanResult(code);
        assertFalse(manager.verifyToken("phone-2"));
        assertEquals("token in use on another phone", manager.getErrorMessage());

        // A check from a phone that does not hold the token still succeeds, and it marks the
        // stored token deactivated.
        assertTrue(manager.checkCloudToken(stored, "phone-2"));
        assertTrue(stored.getTokenDeactivate());
        server.stop();
        // The owner's check cannot reach the server: the token stays as the last answer left it.
        assertFalse(manager.checkCloudToken(stored, "phone-1"));
        assertTrue(stored.getTokenDeactivate());
        // With the server stopped, cancelling fails, and the failure leaves a non-empty error
        // message.
        assertFalse(manager.cancelToken(stored));
        assertFalse(manager.getErrorMessage().isEmpty());
    }

    @Test
    public void clipboardCodeIsTakenOnlyWhenItAsksNothingAndRoomIsLeft() {
        byte[] data = CloudTokenJobsTest.tokenData("P01", 5, 0x50);
        String card = CloudTokenJobsTest.cardNumber(data);
        server.issue(card, Base64Codec.encode(data), 0);
        // The closing brace is left off, so the test can append either a PIN request or a bare
        // "}".
        String code = "{\"url\":\"" + url() + "\",\"cardNumber\":\"" + card + "\"";
        TokenManager manager = TokenManager.getInstance();

        // Plain text and a code that asks for a PIN are both left uncached.
        manager.setClipboardText("some text");
        assertEquals("", manager.getCachedText());
        manager.setClipboardText(code + ",\"pinMode\":1,\"pin\":\"1\"}");
        assertEquals("", manager.getCachedText());
        for (int i = 0; i < 10; i++) {
            TokenUtils.saveCloudToken(CloudTokenJobsTest.tokenData("F0" + i, i, i), url(), 0);
        }
        manager.setClipboardText(code + "}");
        assertEquals("", manager.getCachedText());
        assertEquals(10, AuthTokenDb.countAuthTokens());

        // Deleting one row makes room: the same code is then cached and its token saved with the
        // server's access key.
        AuthTokenDb.deleteAuthToken("F00", "0");
        manager.setClipboardText(code + "}");
        assertEquals(code + "}", manager.getCachedText());
        assertEquals(Base64Codec.encode(data), AuthTokenDb.findAuthTokenByKeys("P01", "5").getAccessKey());
    }

    private String url() {
        return "http://127.0.0.1:" + server.getPort();
    }
}
