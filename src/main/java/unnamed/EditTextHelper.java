/*
 * Adds emoji handling to an EditText on API 19 and above, and passes key listeners and input
 * connections through unchanged below that. The constructor picks one of two strategy objects by
 * SDK level, and the public methods only forward to it. On API 19+ the constructor also attaches a
 * text watcher and sets the editable factory on the EditText, so these take effect as soon as the
 * helper is built. Key listeners and input connections are wrapped only when callers route them
 * through wrapKeyListener and createInputConnection.
 */
package unnamed;

import android.text.method.KeyListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import androidx.core.util.Preconditions;

public final class EditTextHelper {
    /**
     * Chosen once in the constructor and never replaced, so the SDK-based choice holds for the
     * helper's whole life.
     */
    private final EditTextHelperBase helper;

    public EditTextHelper(EditText editText, boolean enabled) {
        Preconditions.checkNotNull(editText, "editText cannot be null");
        if (android.os.Build.VERSION.SDK_INT < 19) {
            helper = new EditTextHelperBase();
        } else {
            helper = new EditTextHelperApi19(editText, enabled);
        }
    }

    public KeyListener wrapKeyListener(KeyListener keyListener) {
        return helper.wrapKeyListener(keyListener);
    }

    public InputConnection createInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
        // A null connection returns null before reaching the strategy, so the API 19 branch never
        // wraps null in an EmojiInputConnection.
        if (inputConnection == null) return null;
        return helper.createInputConnection(inputConnection, editorInfo);
    }

    public void setEnabled(boolean enabled) {
        helper.setEnabled(enabled);
    }

    private static class EditTextHelperApi19 extends EditTextHelperBase {
        private final EditText editText;
        private final EmojiTextWatcher textWatcher;

        EditTextHelperApi19(EditText editText, boolean enabled) {
            this.editText = editText;
            textWatcher = new EmojiTextWatcher(editText, enabled);
            editText.addTextChangedListener(textWatcher);
            editText.setEditableFactory(EmojiEditableFactory.getInstance());
        }

        @Override
        KeyListener wrapKeyListener(KeyListener keyListener) {
            // An already wrapped listener is returned as it is, so calling this twice does not
            // nest wrappers.
            if (keyListener instanceof EmojiKeyListener) {
                return keyListener;
            } else if (keyListener == null) {
                return null;
            } else {
                return new EmojiKeyListener(keyListener);
            }
        }

        @Override
        InputConnection createInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
            if (inputConnection instanceof EmojiInputConnection) {
                return inputConnection;
            } else {
                return new EmojiInputConnection(editText, inputConnection, editorInfo);
            }
        }

        /**
         * Only the text watcher is switched on or off; any key listener or input connection
         * wrappers already handed out stay in place.
         */
        @Override
        void setEnabled(boolean enabled) {
            textWatcher.setEnabled(enabled);
        }
    }

    /**
     * Below API 19 every method is a pass-through, and setEnabled does nothing.
     */
    static class EditTextHelperBase {
        KeyListener wrapKeyListener(KeyListener keyListener) {
            return keyListener;
        }

        InputConnection createInputConnection(InputConnection inputConnection, EditorInfo editorInfo) {
            return inputConnection;
        }

        void setEnabled(boolean enabled) {
        }
    }
}
