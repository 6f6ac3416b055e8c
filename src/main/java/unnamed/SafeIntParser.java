/*
 * Parses text into an Integer and turns any NumberFormatException into zero, a default given by
 * the caller, or null. Only parseOrNull lets a caller tell a real "0" apart from bad input.
 */
package unnamed;

public class SafeIntParser {

    public static Integer parseOrZero(String userInput) {
        Integer safeValue;
        try {
            // Null, empty, "12a" and out-of-range text such as "3000000000" all throw
            // NumberFormatException and go to the catch.
            safeValue = Integer.parseInt(userInput);
        } catch (NumberFormatException e) {
            safeValue = 0;
        }
        return safeValue;
    }

    public static Integer parseOrDefault(String userInput, Integer defaultValue) {
        Integer safeValue;
        try {
            safeValue = Integer.parseInt(userInput);
        } catch (NumberFormatException e) {
            safeValue = defaultValue;
        }
        return safeValue;
    }

    public static Integer parseOrNull(String userInput) {
        Integer safeValue;
        try {
            safeValue = Integer.parseInt(userInput);
        } catch (NumberFormatException e) {
            safeValue = null;
        }
        return safeValue;
    }
}
