/*
 * Does the opposite copy to FontProviderFetcher. Each FontLoader.FontInfo is rebuilt, in order, as
 * a FontsContractCompat.FontInfo, and TypefaceCompat then builds the typeface for the requested
 * style, honouring the cancellation signal.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.core.graphics.TypefaceCompat;
import androidx.core.provider.FontsContractCompat;

/** Builds the typeface of FontLoader's fonts through androidx.core's TypefaceCompat. */
final class FontProviderHelper {
    private FontProviderHelper() {
    }

    static Typeface fetchFonts(Context context, CancellationSignal cancellationSignal, FontLoader.FontInfo[] fonts, int style) {
        FontsContractCompat.FontInfo[] infos = new FontsContractCompat.FontInfo[fonts.length];
        for (int i = 0; i < fonts.length; i++) {
            FontLoader.FontInfo font = fonts[i];
            infos[i] = new FontsContractCompat.FontInfo(font.getUri(), font.getTtcIndex(), font.getWeight(), font.isItalic(), font.getResultCode());
        }
        return TypefaceCompat.createFromFontInfo(context, cancellationSignal, infos, style);
    }
}
