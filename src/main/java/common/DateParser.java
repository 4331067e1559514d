package common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores them: "yyyy-MM-dd HH:mm:ss".
 */
public class DateParser {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** Returns null when the text is not in that form. */
    public static Date parse(String text) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(text);
        } catch (ParseException | NullPointerException e) {
            return null;
        }
    }

    /** True when the text is a date before now; false when it is later or cannot be read. */
    public static boolean isDateExpired(String text) {
        Date date = parse(text);
        return date != null && date.before(new Date());
    }

    public static String format(Date date) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(date);
    }
}
