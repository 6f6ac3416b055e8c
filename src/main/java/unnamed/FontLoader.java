/*
 * Gets fonts from a font provider through static entry points and carries their results in small
 * value holders. fetchFontFamily hands a FontRequest to FontProviderFetcher and returns a
 * FontFamilyResult: a status code plus FontInfo entries. loadFonts passes such entries to
 * FontProviderHelper to build one Typeface. fetchFont wraps the caller's callback and handler in a
 * FontResultReceiver. It then gives the request to FontRequestWorker, as a blocking call or as an
 * asynchronous one.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CancellationSignal;
import android.os.Handler;

import androidx.core.provider.FontRequest;
import androidx.core.util.Preconditions;

public class FontLoader {

    /**
     * Immutable description of one provider font: its Uri, a ttc index, a weight, an italic flag
     * and a result code for that font alone.
     */
    public static class FontInfo {
        private final Uri mUri;
        private final int mTtcIndex;
        private final int mWeight;
        private final boolean mItalic;
        private final int mResultCode;

        @Deprecated
        public FontInfo(Uri uri, int ttcIndex, int weight, boolean italic, int resultCode) {
            // A null uri is rejected before any field is set, so getUri never returns null.
            Preconditions.checkNotNull(uri);
            mUri = uri;
            mTtcIndex = ttcIndex;
            mWeight = weight;
            mItalic = italic;
            mResultCode = resultCode;
        }

        /**
         * Package-level factory with the same null check as the constructor, since it calls it
         * directly.
         */
        static FontInfo create(Uri uri, int ttcIndex, int weight, boolean italic,
                               int resultCode) {
            return new FontInfo(uri, ttcIndex, weight, italic, resultCode);
        }

        public int getResultCode() {
            return mResultCode;
        }

        public int getTtcIndex() {
            return mTtcIndex;
        }

        public Uri getUri() {
            return mUri;
        }

        public int getWeight() {
            return mWeight;
        }

        public boolean isItalic() {
            return mItalic;
        }
    }

    /**
     * The fonts array is stored and returned as given, not copied, so later changes to it by any
     * holder show through getFonts.
     */
    public static class FontFamilyResult {
        private final int mStatusCode;
        private final FontInfo[] mFonts;

        @Deprecated
        public FontFamilyResult(int statusCode, FontInfo[] fonts) {
            mStatusCode = statusCode;
            mFonts = fonts;
        }

        static FontFamilyResult create(int statusCode, FontInfo[] fonts) {
            return new FontFamilyResult(statusCode, fonts);
        }

        public FontInfo[] getFonts() {
            return mFonts;
        }

        public int getStatusCode() {
            return mStatusCode;
        }
    }

    public static class FontCallback {
        public void onError(int reason) {
            throw null;
        }

        public void onFontRetrieved(Typeface typeface) {
            throw null;
        }
    }

    public static Typeface loadFonts(Context context, CancellationSignal cancellationSignal, FontInfo[] fonts) {
        return FontProviderHelper.fetchFonts(context, cancellationSignal, fonts, 0);
    }


    public static FontFamilyResult fetchFontFamily(Context context, CancellationSignal cancellationSignal,
                                                   FontRequest request) throws PackageManager.NameNotFoundException {
        // The request is passed before the cancellation signal, the reverse of this method's
        // parameter order.
        return FontProviderFetcher.fetchFamily(context, request, cancellationSignal);
    }

    public static Typeface fetchFont(Context context, FontRequest request, int style,
                                     boolean isBlocking, int timeout, Handler handler,
                                     FontCallback callback) {
        // One receiver is built per call, and it is what both the blocking and the async path
        // receive.
        FontResultReceiver receiver = new FontResultReceiver(callback, handler);
        if (isBlocking) {
            // The timeout is passed only on this blocking path; the async call below does not
            // receive it.
            return FontRequestWorker.requestBlocking(context, request, receiver, style, timeout);
        } else {
            return FontRequestWorker.requestAsync(context, request, style, null, receiver);
        }
    }
}
