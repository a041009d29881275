/*
 * Turns a byte count into a short readable size with at most two decimals and a binary unit from B
 * to TB.
 */
package com.sec.android.autobackup.tvbackup;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SizeFormatter {
    private static String[] unit = {"B", "KB", "MB", "GB", "TB"};
    private static final String DEFAULT = "0 B";

    public static String format(Long bytes) {
        // The argument is unboxed here, so a null Long throws NullPointerException.
        if (bytes == 0) {
            return DEFAULT;
        }
        int unitIndex = 0;
        double value = bytes * 1.0;
        // Divides by 1024 until the value is under 1024 or the unit is TB, the last one. For
        // example, 1536 becomes 1.5 with index 1, and a negative count stays in B.
        while ((value >= 1024) && unitIndex < unit.length - 1) {
            unitIndex++;
            value = value / 1024;
        }

        // Formatted with a decimal point whatever the device's locale, as parseDouble reads it.
        DecimalFormat df = new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.ROOT));
        // The pattern rounds to two decimals, but String.valueOf always prints at least one: 1536
        // gives "1.5 KB" and 1024 gives "1.0 KB".
        double formattedBytes = Double.parseDouble(df.format(value));
        return String.valueOf(formattedBytes) + " " + unit[unitIndex];
    }
}
