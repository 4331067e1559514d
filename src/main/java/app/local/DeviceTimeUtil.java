package app.local;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The offline limit of a token: it may be used for allowOfflineDays days after its last update
 * from a device or server (DEVICE_LAST_UPDATE_TIME, "yyyy-MM-dd HH:mm:ss"). 0 days means no limit.
 */
public class DeviceTimeUtil {

    /** True when the offline days since lastUpdateTime have run out, or the time is missing or unreadable. */
    public static boolean isExpired(String lastUpdateTime, int allowOfflineDays) {
        if (allowOfflineDays <= 0) {
            return false;
        }
        try {
            long last = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(lastUpdateTime).getTime();
            return System.currentTimeMillis() > last + TimeUnit.DAYS.toMillis(allowOfflineDays);
        } catch (ParseException | NullPointerException e) {
            return true;
        }
    }

    /** The phone's time now, "yyyy-MM-dd HH:mm:ss". */
    public static String currentDateTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /** The QR code's time part from a "yyyy-MM-dd HH:mm:ss" time: its 14 digits, read as hex (7 BCD bytes). */
    public static String formatCode(String dateTime) {
        return dateTime.replaceAll("[^0-9]", "");
    }

    /** formatCode of the phone's time, for when no network time is at hand. */
    public static String defaultCode() {
        return formatCode(currentDateTime());
    }
}
