package unnamed;

import android.text.Editable;

/** The one Editable.Factory that EditTextHelper sets on its EditText. */
final class EmojiEditableFactory extends Editable.Factory {
    private static final EmojiEditableFactory INSTANCE = new EmojiEditableFactory();

    public static Editable.Factory getInstance() {
        return INSTANCE;
    }
}
