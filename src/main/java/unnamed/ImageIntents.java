package unnamed;

import android.content.Context;
import android.content.Intent;

/**
 * Intents for picking images from other apps.
 */
public class ImageIntents {

    /**
     * An openable image from any picker; the chosen image comes back as the result's data URI.
     */
    public static Intent createPickerIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }
}
