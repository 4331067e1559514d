package token;

import static org.junit.Assert.assertTrue;

import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tokenserver.TokenServer;

/** The cloud check asks the server named by the token's own data (the token server stand-in on loopback). */
@RunWith(RobolectricTestRunner.class)
public class TokenManagerTest {
    private TokenServer server;

    @Before
    public void startServer() throws Exception {
        server = new TokenServer(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void checkAnswersFromTheServersStore() throws Exception {
        AuthTokenInfo token = new AuthTokenInfo();
        token.setToken("http://127.0.0.1:" + server.getPort());
        token.setServerKey("0102030405");
        token.setAccessKey("AABB");

        assertTrue(TokenManager.getInstance().checkToken(token, "1.0").contains("refused"));
        server.issue("0102030405", "AABB");
        assertTrue(TokenManager.getInstance().checkToken(token, "1.0").contains("\"ok\""));
        server.cancel("0102030405");
        assertTrue(TokenManager.getInstance().checkToken(token, "1.0").contains("cancelled"));
    }
}
