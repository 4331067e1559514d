package token;

import com.bluetooth.btcardsdk.greendao.AuthTokenInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Talks to the cloud token server that issued a cloud token. The server is the one the token names
 * itself: its AUTH_URL column (entity getToken()), e.g. "http://host:port", without a trailing slash.
 * Request format, one for every call: POST {AUTH_URL}/token/{action} (action "check"; verify, cancel
 * and transfer follow the same form), body JSON {"cardNumber": CARD_NUMBER (getServerKey()),
 * "tokenData": TONKEN_LIST_DATA (getAccessKey()), "appVersion": ...}; the answer is JSON
 * {"result": "ok"} or {"result": "refused", "message": "..."}.
 */
public class TokenManager {
    private static final TokenManager instance = new TokenManager();

    public static TokenManager getInstance() {
        return instance;
    }

    /** Asks the token's server whether the token is still issued and active; returns the server's answer. */
    public String checkToken(AuthTokenInfo token, String appVersion) throws IOException, JSONException {
        JSONObject request = new JSONObject();
        request.put("cardNumber", token.getServerKey());
        request.put("tokenData", token.getAccessKey());
        request.put("appVersion", appVersion);
        return post(token.getToken(), "check", request);
    }

    private String post(String serverUrl, String action, JSONObject request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(serverUrl + "/token/" + action).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } finally {
            connection.disconnect();
        }
    }
}
