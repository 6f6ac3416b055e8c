/*
 * Formats a millisecond duration as a signed compact string such as "+1h2m3s45ms", optionally
 * left-padded to a width with inner fields zero-filled. Every print path goes through printPadded,
 * which holds LOCK while format fills the shared static buffer and returns the length used. With
 * padding, format first sizes the result with measureField to emit the leading spaces, then writes
 * each field with appendUnit, so the two must agree on widths.
 */
package unnamed;

import java.io.PrintWriter;

/**
 * Utility class for formatting durations in a way nice to display to humans.
 */
public final class DurationFormatter {
    private static final Object LOCK = new Object();
    /**
     * Only touched under LOCK; format replaces it with a larger array when padding exceeds its
     * length.
     */
    private static char[] buffer = new char[24];
    /**
     * Gives the width appendUnit will write for one field: its digits plus pos for the unit
     * suffix, or 0 when the field is left out; e.g. v 2, value true, div 2, pos 1 gives 3 for
     * "02m".
     */
    private static int measureField(int v, int pos, boolean value, int div) {
        if (v > 99 || (value && div >= 3)) return pos + 3;
        if (v > 9 || (value && div >= 2)) return pos + 2;
        if (value || v > 0) return pos + 1;
        return 0;
    }
    /**
     * A zero itemUptime prints "--"; otherwise itemUptime minus currentUptime is printed without
     * padding.
     */
    public static void printElapsed(long itemUptime, long currentUptime, PrintWriter writer) {
        if (itemUptime == 0) {
            writer.print("--");
            return;
        }
        long duration = itemUptime - currentUptime;
        printPadded(duration, writer, 0);
    }
    public static void print(long duration, PrintWriter writer) {
        printPadded(duration, writer, 0);
    }
    public static void printPadded(long duration, PrintWriter writer, int padding) {
        synchronized (LOCK) {
            int len = format(duration, padding);
            writer.print(new String(buffer, 0, len));
        }
    }
    private static int format(long duration, int padding) {
        if (buffer.length < padding) {
            buffer = new char[padding];
        }
        char[] tmpBuffer = buffer;
        // Zero gets no sign: padding 5 gives four spaces then "0".
        if (duration == 0) {
            int pos = 0;
            int padLength = padding - 1;
            while (padLength > 0) {
                tmpBuffer[pos++] = ' ';
                padLength--;
            }
            tmpBuffer[pos] = '0';
            return pos + 1;
        }
        int sign;
        if (duration > 0) {
            sign = '+';
        } else {
            sign = '-';
            duration = -duration;
        }
        int ms = (int) (duration % 1000);
        int seconds = (int) Math.floor(duration / 1000);
        int days = 0;
        int hours = 0;
        int minutes = 0;
        if (seconds >= 86400) {
            days = seconds / 86400;
            seconds -= 86400 * days;
        }
        if (seconds >= 3600) {
            hours = seconds / 3600;
            seconds -= hours * 3600;
        }
        if (seconds >= 60) {
            minutes = seconds / 60;
            seconds -= minutes * 60;
        }
        int pos = 0;
        if (padding != 0) {
            // Measure the formatted length to left-pad it to the requested width
            int len = measureField(days, 1, false, 0);
            len += measureField(hours, 1, len > 0, 2);
            len += measureField(minutes, 1, len > 0, 2);
            len += measureField(seconds, 1, len > 0, 2);
            // The 2 covers the "ms" suffix and the extra 1 the sign; 3723045 sums to 0+2+3+3+5+1 =
            // 14, matching "+1h02m03s045ms".
            len += measureField(ms, 2, true, len > 0 ? 3 : 0) + 1;
            while (len < padding) {
                tmpBuffer[pos++] = ' ';
                len++;
            }
        }
        tmpBuffer[pos] = (char) sign;
        pos++;
        int start = pos;
        // Leading zero units are skipped while pos still equals start; after the first written
        // field every later one is shown, so 60000 prints "+1m0s0ms".
        boolean zeroPad = padding != 0;
        pos = appendUnit(tmpBuffer, days, 'd', pos, false, 0);
        pos = appendUnit(tmpBuffer, hours, 'h', pos, pos != start, zeroPad ? 2 : 0);
        pos = appendUnit(tmpBuffer, minutes, 'm', pos, pos != start, zeroPad ? 2 : 0);
        pos = appendUnit(tmpBuffer, seconds, 's', pos, pos != start, zeroPad ? 2 : 0);
        pos = appendUnit(tmpBuffer, ms, 'm', pos, true, (zeroPad && pos != start) ? 3 : 0);
        tmpBuffer[pos] = 's';
        return pos + 1;
    }
    /**
     * Once a hundreds digit is written the tens digit always follows (start != pos), so 105 gives
     * "105", not "15".
     */
    private static int appendUnit(char[] tmpBuffer, int value, char unit, int pos, boolean value2, int div) {
        if (value2 || value > 0) {
            int start = pos;
            if ((value2 && div >= 3) || value > 99) {
                int dig = value / 100;
                tmpBuffer[pos++] = (char) (dig + '0');
                value -= dig * 100;
            }
            if ((value2 && div >= 2) || value > 9 || start != pos) {
                int dig = value / 10;
                tmpBuffer[pos++] = (char) (dig + '0');
                value -= dig * 10;
            }
            tmpBuffer[pos++] = (char) (value + '0');
            tmpBuffer[pos++] = unit;
        }
        return pos;
    }
}
