/*
 * Calls FontsContractCompat.fetchFonts synchronously, with the given cancellation signal. Each
 * returned font info is copied field by field into a FontLoader.FontInfo, in order, and the array
 * is wrapped with the result's status code. NameNotFoundException is passed on when the request's
 * provider package cannot be found.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;

import androidx.core.provider.FontRequest;
import androidx.core.provider.FontsContractCompat;

/** Asks the font provider of a request for its fonts (androidx.core's FontsContractCompat) and hands them back as FontLoader's types. */
final class FontProviderFetcher {
    private FontProviderFetcher() {
    }

    static FontLoader.FontFamilyResult fetchFamily(Context context, FontRequest request, CancellationSignal cancellationSignal)
            throws PackageManager.NameNotFoundException {
        FontsContractCompat.FontFamilyResult result = FontsContractCompat.fetchFonts(context, cancellationSignal, request);
        FontsContractCompat.FontInfo[] infos = result.getFonts();
        // The array has the provider's length and order, so an empty result gives an empty array.
        FontLoader.FontInfo[] fonts = new FontLoader.FontInfo[infos.length];
        for (int i = 0; i < infos.length; i++) {
            FontsContractCompat.FontInfo info = infos[i];
            fonts[i] = FontLoader.FontInfo.create(info.getUri(), info.getTtcIndex(), info.getWeight(), info.isItalic(), info.getResultCode());
        }
        return FontLoader.FontFamilyResult.create(result.getStatusCode(), fonts);
    }
}
