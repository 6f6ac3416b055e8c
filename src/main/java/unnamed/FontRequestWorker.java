/*
 * Sends a FontRequest through FontsContractCompat.requestFont, with the receiver as the callback
 * and its handler as the thread to answer on. The two entry points differ only in the blocking
 * flag and timeout they pass.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

import java.util.concurrent.Executor;

/** Runs FontLoader's font requests through androidx.core's FontsContractCompat, blocking or not. */
final class FontRequestWorker {
    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private FontRequestWorker() {
    }

    static Typeface requestBlocking(Context context, FontRequest request, FontResultReceiver receiver, int style, int timeout) {
        return FontsContractCompat.requestFont(context, request, style, true, timeout, receiver.handler, receiver);
    }

    static Typeface requestAsync(Context context, FontRequest request, int style, Executor executor, FontResultReceiver receiver) {
        return FontsContractCompat.requestFont(context, request, style, false, 0, receiver.handler, receiver);
    }
}
