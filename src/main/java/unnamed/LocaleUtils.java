/*
 * Checks once, in initialize, whether the default locale is Arabic and whether it lays text out
 * right to left, and caches both results in static flags. Numbers are formatted with the locale's
 * NumberFormat only for Arabic; otherwise plain decimal strings are used. Both flags stay false
 * until initialize runs.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import java.text.NumberFormat;
import java.util.Locale;

public class LocaleUtils {

    private static boolean arabic, rtl;

    private static boolean isArabic() {
        try {
            return Locale.getDefault().getLanguage().equals("ar");
        } catch (Exception ex) {
            return false;
        }
    }
    private static boolean isRtlLayout() {
        try {
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        } catch (Exception ex) {
            return false;
        }
    }
    /**
     * Example: for a non-Arabic locale, 1234 gives "1234" with no grouping separator.
     */
    public static String formatInt(int value) {
        return arabic
                ? NumberFormat.getInstance(Locale.getDefault()).format(value)
                : "" + value;
    }

    public static String formatLong(long value) {
        return arabic
                ? NumberFormat.getInstance(Locale.getDefault()).format(value)
                : "" + value;
    }

    public static boolean isRtl() {
        return rtl;
    }

    public static void initialize() {
        rtl = isRtlLayout();
        arabic = isArabic();
    }
}
