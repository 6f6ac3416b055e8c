/*
 * Wraps another transformation method: it runs that method first, then has EmojiCompat replace
 * emoji in the result once EmojiCompat has finished loading.
 */
package unnamed;

import android.graphics.Rect;
import android.text.method.TransformationMethod;
import android.view.View;

import androidx.emoji2.text.EmojiCompat;

class EmojiTransformationMethod implements TransformationMethod {
    private final TransformationMethod delegate;

    EmojiTransformationMethod(TransformationMethod transformationMethod) {
        this.delegate = transformationMethod;
    }

    public TransformationMethod getDelegate() {
        return this.delegate;
    }

    @Override // android.text.method.TransformationMethod
    public CharSequence getTransformation(CharSequence charSequence, View view) {
        CharSequence charSequence2;
        // In the layout editor the text is returned untouched, and the delegate does not run.
        if (view.isInEditMode()) {
            return charSequence;
        }
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            charSequence2 = transformationMethod.getTransformation(charSequence, view);
        } else {
            charSequence2 = charSequence;
        }
        // A null result, or EmojiCompat not yet loaded, returns the delegate's output as it is.
        return (charSequence2 == null || EmojiCompat.get().getLoadState() != EmojiCompat.LOAD_STATE_SUCCEEDED) ? charSequence2 : EmojiCompat.get().process(charSequence2);
    }

    @Override // android.text.method.TransformationMethod
    public void onFocusChanged(View view, CharSequence charSequence, boolean z, int i, Rect rect) {
        // With a null delegate, focus changes do nothing.
        TransformationMethod transformationMethod = this.delegate;
        if (transformationMethod != null) {
            transformationMethod.onFocusChanged(view, charSequence, z, i, rect);
        }
    }
}
