/*
 * Hides the soft keyboard for the activity's focused view and reports whether it tried to.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;

public class KeyboardUtils {
    public static boolean hideKeyboard(Activity activity){
        try {
            InputMethodManager inputManager = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);

            // Gives true only when an input method is accepting text; with no focused view,
            // getCurrentFocus returns null, the call throws, and the catch turns that into false.
            if (inputManager.isAcceptingText()) {
                inputManager.hideSoftInputFromWindow(activity.
                                getCurrentFocus().getWindowToken(),
                        0);
                return true;
            }
        }catch (Exception e){
        }
        return false;
    }
}
