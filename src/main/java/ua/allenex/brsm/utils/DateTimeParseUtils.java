package ua.allenex.brsm.utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the dates the app meets: the server's ISO date-times ("2024-03-05T14:07:00", with or
 * without a fraction of seconds), "yyyy-MM-dd HH:mm:ss", and the unpadded "yyyy-M-d" that the
 * date pickers build. Times are local. Returns null for text in none of these forms.
 */
public final class DateTimeParseUtils {

    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd'T'HH:mm",
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-M-d"
    };

    // A fraction of seconds: its first three digits are the milliseconds, the rest is dropped.
    private static final Pattern FRACTION = Pattern.compile("(:\\d{2})\\.(\\d{1,3})\\d*$");

    private DateTimeParseUtils() {
    }

    public static Date parseDateTime(String value) {
        if (value == null) return null;
        String text = value.trim();
        Matcher m = FRACTION.matcher(text);
        if (m.find()) {
            String ms = (m.group(2) + "00").substring(0, 3);
            text = text.substring(0, m.start()) + m.group(1) + "." + ms;
        }
        for (String pattern : PATTERNS) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = format.parse(text, position);
            if (date != null && position.getIndex() == text.length()) {
                return date;
            }
        }
        return null;
    }
}
