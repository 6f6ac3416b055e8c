/*
 * Only onTextChanged does any work. It acts when the watcher is enabled, the view is not in a
 * layout-editor preview, the text is spannable and EmojiCompat has finished loading. It then runs
 * EmojiCompat over the inserted range. setEnabled can switch this on or off at any time.
 */
package unnamed;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.EditText;

import androidx.emoji2.text.EmojiCompat;

/** The text watcher that EditTextHelper adds: while enabled, the changed range of the text goes through EmojiCompat. */
final class EmojiTextWatcher implements TextWatcher {
    private final EditText editText;
    private boolean enabled;

    EmojiTextWatcher(EditText editText, boolean enabled) {
        this.editText = editText;
        this.enabled = enabled;
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // count > 0 skips pure deletions. isConfigured is checked before get() because get()
        // throws when EmojiCompat was never set up.
        if (enabled && !editText.isInEditMode() && count > 0 && s instanceof Spannable
                && EmojiCompat.isConfigured() && EmojiCompat.get().getLoadState() == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            EmojiCompat.get().process(s, start, start + count);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
