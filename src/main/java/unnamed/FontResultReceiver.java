package unnamed;

import android.graphics.Typeface;
import android.os.Handler;

import androidx.core.provider.FontsContractCompat;

/** Hands a font request's outcome to FontLoader's callback; the handler is the one the request answers on. */
final class FontResultReceiver extends FontsContractCompat.FontRequestCallback {
    private final FontLoader.FontCallback callback;
    final Handler handler;

    FontResultReceiver(FontLoader.FontCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void onTypefaceRetrieved(Typeface typeface) {
        callback.onFontRetrieved(typeface);
    }

    @Override
    public void onTypefaceRequestFailed(int reason) {
        callback.onError(reason);
    }
}
