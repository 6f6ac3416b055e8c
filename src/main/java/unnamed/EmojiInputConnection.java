/*
 * Wraps the editor's input connection and leaves every call to the wrapped connection except
 * deleteSurroundingText. For that call, EmojiCompat first tries to delete whole emoji in the
 * EditText's editable text, and the wrapped connection does the delete only when EmojiCompat
 * handled nothing.
 */
package unnamed;

import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/** The input connection that EditTextHelper wraps: deleting next to an emoji removes the whole emoji. */
final class EmojiInputConnection extends InputConnectionWrapper {
    private final EditText editText;

    EmojiInputConnection(EditText editText, InputConnection inputConnection, EditorInfo editorInfo) {
        super(inputConnection, false);
        this.editText = editText;
        // EmojiCompat.get() throws when EmojiCompat was never initialised, hence the isConfigured
        // check.
        if (EmojiCompat.isConfigured()) {
            EmojiCompat.get().updateEditorInfo(editorInfo);
        }
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) {
        return EmojiCompat.handleDeleteSurroundingText(this, editText.getEditableText(), beforeLength, afterLength, false)
                || super.deleteSurroundingText(beforeLength, afterLength);
    }
}
