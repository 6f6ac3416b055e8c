/*
 * Declares the typeface-building steps a subclass must supply. Three public methods build a
 * Typeface for a requested style from provider font infos, a font-family resource entry, or a
 * single resource font file. The protected createFromInputStream and findBestInfo are helper steps
 * those builders can use.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.CancellationSignal;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

import java.io.InputStream;

/** The typeface builder that TypefaceCompatApi29Impl implements: one method a font source. */
abstract class BaseTypefaceImpl {
    public abstract Typeface createFromFontInfo(Context context, CancellationSignal cancellationSignal, FontInfo[] fonts, int style);

    public abstract Typeface createFromFontFamilyFilesResourceEntry(Context context, FontFamilyFilesResourceEntry entry, Resources resources, int style);

    public abstract Typeface createFromResourcesFontFile(Context context, Resources resources, int id, String path, int style);

    protected abstract Typeface createFromInputStream(Context context, InputStream is);

    protected abstract FontInfo findBestInfo(FontInfo[] fonts, int style);
}
