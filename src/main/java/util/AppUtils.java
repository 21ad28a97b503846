package util;

import java.util.Locale;

public class AppUtils {
    /**
     * Three digits, zero-padded, as track files and stream URLs are named: 7 gives "007".
     */
    public static String formatNumber(int number) {
        return String.format(Locale.US, "%03d", number);
    }
}
