package token;

import com.bluetooth.btcardsdk.bluetoothutils.BleUtil;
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

import app.local.AuthTokenDb;
import app.local.Base64Codec;
import app.local.TokenUtils;
import com.bluetooth.lock.BluetoothAplication;
import common.NetworkUtil;

/**
 * Talks to the cloud token server that issued a cloud token. The server is the one the token names
 * itself: its AUTH_URL column (entity getAuthUrl()), e.g. "http://host:port", without a trailing slash.
 * Request format, one for every call: POST {AUTH_URL}/token/{action} (action "check"; verify, cancel
 * and transfer follow the same form), body JSON {"cardNumber": CARD_NUMBER (getCardNumber()),
 * "tokenData": TONKEN_LIST_DATA (getAccessKey()), "appVersion": ...}; the answer is JSON
 * {"result": "ok", "allowOfflineDays": n} or {"result": "refused", "message": "..."}, n being the days
 * the phone may use the token without a check (stored in ALLOW_OFFLINE_DAYS). "issue" sends only the card number;
 * the answers of issue and transfer carry the token's "tokenData". Verify and checkCloudToken add
 * the phone's "deviceId"; the calls below checkToken send the "networkType" the app last saw.
 * <p>
 * A cloud authorization QR code (or that text on the clipboard) is a JSON object: the server "url",
 * the token's "cardNumber", the inputs the user must type, each a mode ("ccMode", "eucMode",
 * "pinMode": 0 not asked, 1 asked and checked) and a value ("cc", "euc", "pin"), and optionally the
 * token's own "tokenData" (hex). A transfer QR code (encodeToken) is {"action": "transfer", "url",
 * "cardNumber", "tokenData"}. Cloud tokens are stored as the server hands them out (method "5", no
 * phone binding), so the server can compare what the app sends with its own copy.
 */
public class TokenManager {
    private static final TokenManager instance = new TokenManager();

    /** The last scanned QR code's fields. */
    private String serverUrl = "";
    private String cardNumber = "";
    private String storedToken = "";
    private int ccMode, eucMode, pinMode;
    private String ccValue = "", eucValue = "", pinValue = "";
    /** Token data a transfer handed over (hex). */
    private String tokenData = "";
    private String errorMessage = "";
    private String cachedText = "";
    private String networkType = "";
    /** The offline days of the server's last "ok" answer. */
    private int allowOfflineDays;

    public static TokenManager getInstance() {
        return instance;
    }

    /** Asks the token's server whether the token is still issued and active; returns the server's answer. */
    public String checkToken(AuthTokenInfo token, String appVersion) throws IOException, JSONException {
        JSONObject request = new JSONObject();
        request.put("cardNumber", token.getCardNumber());
        request.put("tokenData", token.getAccessKey());
        request.put("appVersion", appVersion);
        return post(token.getAuthUrl(), "check", request);
    }

    /**
     * Reads a scanned QR code. A cloud authorization code only sets the modes and values that the
     * form asks for; a transfer code also asks its server to move the token to this phone (network,
     * off the UI thread), whose new token data getTokenData then gives. False with getErrorMessage set
     * when the text is no such code or the server refuses.
     */
    public boolean parseScanResult(String text) {
        tokenData = "";
        errorMessage = "";
        boolean transfer;
        try {
            JSONObject qr = new JSONObject(text);
            transfer = "transfer".equals(qr.optString("action"));
            serverUrl = qr.getString("url");
            cardNumber = qr.getString("cardNumber");
            storedToken = qr.optString("tokenData");
            ccMode = qr.optInt("ccMode");
            ccValue = qr.optString("cc");
            eucMode = qr.optInt("eucMode");
            eucValue = qr.optString("euc");
            pinMode = qr.optInt("pinMode");
            pinValue = qr.optString("pin");
        } catch (JSONException e) {
            serverUrl = cardNumber = storedToken = ccValue = eucValue = pinValue = "";
            ccMode = eucMode = pinMode = 0;
            errorMessage = "Not an authorization code";
            return false;
        }
        if (!transfer) {
            return true;
        }
        JSONObject answer = call(serverUrl, "transfer", request(cardNumber, storedToken, null));
        if (answer == null) {
            return false;
        }
        tokenData = answer.optString("tokenData");
        return true;
    }

    public int getCcMode() {
        return ccMode;
    }

    public int getEucMode() {
        return eucMode;
    }

    public int getPinMode() {
        return pinMode;
    }

    public String getCcValue() {
        return ccValue;
    }

    public String getEucValue() {
        return eucValue;
    }

    public String getPinValue() {
        return pinValue;
    }

    /** The token data the scanned code carries itself, or "" when the server is to issue it. */
    public String getStoredToken() {
        return storedToken;
    }

    /** The server named by the last scanned code. */
    public String getServerUrl() {
        return serverUrl;
    }

    public int getAllowOfflineDays() {
        return allowOfflineDays;
    }

    /** The token data (hex) the last transfer handed over. */
    public String getTokenData() {
        return tokenData;
    }

    /** Why the last scan or server call failed. */
    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The scanned code carries no token: asks its server to issue the token for the card number and
     * stores it. Network; false with getErrorMessage set on failure.
     */
    public boolean checkStoredToken() {
        JSONObject answer = call(serverUrl, "issue", request(cardNumber, null, null));
        if (answer == null) {
            return false;
        }
        return saveCloudToken(answer.optString("tokenData"));
    }

    /**
     * The scanned code carries the token: asks its server to confirm it for this phone and stores it.
     * Network; false with getErrorMessage set on failure.
     */
    public boolean verifyToken(String deviceId) {
        return call(serverUrl, "verify", request(cardNumber, storedToken, deviceId)) != null
                && saveCloudToken(storedToken);
    }

    private boolean saveCloudToken(String hex) {
        byte[] data = Base64Codec.decode(hex);
        if (data == null || data.length < 32) {
            errorMessage = "The server sent no token";
            return false;
        }
        TokenUtils.saveCloudToken(data, serverUrl, allowOfflineDays);
        return true;
    }

    /**
     * Asks the token's server whether it still holds the token for this phone. A refusal marks the
     * token deactivated (TOKEN_DEACTIVATE), an answer "ok" clears that and renews its last update
     * time; either is stored. False when the server could not be asked. Network.
     */
    public boolean checkCloudToken(AuthTokenInfo token, String deviceId) {
        String body;
        try {
            body = post(token.getAuthUrl(), "check", request(token.getCardNumber(), token.getAccessKey(), deviceId));
            token.setTokenDeactivate(!"ok".equals(new JSONObject(body).optString("result")));
        } catch (IOException | JSONException | RuntimeException e) {
            errorMessage = String.valueOf(e.getMessage());
            return false;
        }
        if (!token.getTokenDeactivate()) {
            token.setDeviceLastUpdateTime(BleUtil.getCurrentDateTimeString());
        }
        TokenUtils.saveToken(token);
        return true;
    }

    /** The text the cancel screen shows for a cloud token: its card number, the server's key for it. */
    public String getCloudToken(AuthTokenInfo token) {
        return token.getCardNumber();
    }

    /** Asks the token's server to cancel the token. Network; false with getErrorMessage set on failure. */
    public boolean cancelToken(AuthTokenInfo token) {
        return call(token.getAuthUrl(), "cancel", request(token.getCardNumber(), token.getAccessKey(), null)) != null;
    }

    /** The transfer QR code text of a stored cloud token (see the class comment). */
    public String encodeToken(AuthTokenInfo token) throws JSONException {
        JSONObject qr = new JSONObject();
        qr.put("action", "transfer");
        qr.put("url", token.getAuthUrl());
        qr.put("cardNumber", token.getCardNumber());
        qr.put("tokenData", token.getAccessKey());
        return qr.toString();
    }

    /**
     * Takes a cloud authorization code offered on the clipboard: one that asks for no input is
     * added as AuthCloudV3Activity adds a scanned one (below the 10-token limit, then its server).
     * Network. The text is kept, so that the caller clears the clipboard, only when it was added.
     */
    public void setClipboardText(String text) {
        cachedText = "";
        if (text == null || !text.contains("cardNumber") || text.contains("\"action\"") || !parseScanResult(text)
                || ccMode + eucMode + pinMode != 0 || AuthTokenDb.countAuthTokens() >= 10) {
            return;
        }
        if (storedToken.isEmpty() ? checkStoredToken()
                : verifyToken(NetworkUtil.getDeviceId(BluetoothAplication.getAppContext()))) {
            cachedText = text;
        }
    }

    public String getCachedText() {
        return cachedText;
    }

    /** The phone's network type, sent with every server call. */
    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    private JSONObject request(String cardNumber, String tokenData, String deviceId) {
        JSONObject request = new JSONObject();
        try {
            request.put("cardNumber", cardNumber);
            request.put("tokenData", tokenData);
            request.put("deviceId", deviceId);
            request.put("networkType", networkType);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return request;
    }

    /** The server's answer when it is "ok", else null with errorMessage set to its message or the failure. */
    private JSONObject call(String serverUrl, String action, JSONObject request) {
        if ("".equals(serverUrl)) {
            // No code was read (errorMessage tells why).
            return null;
        }
        try {
            JSONObject answer = new JSONObject(post(serverUrl, action, request));
            if ("ok".equals(answer.optString("result"))) {
                allowOfflineDays = answer.optInt("allowOfflineDays");
                return answer;
            }
            errorMessage = answer.optString("message", "Refused by the server");
        } catch (IOException | JSONException | RuntimeException e) {
            errorMessage = String.valueOf(e.getMessage());
        }
        return null;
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
