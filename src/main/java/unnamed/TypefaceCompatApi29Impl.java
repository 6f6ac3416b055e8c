/*
 * Builds Typefaces with the platform font classes available from API 29 on. Fonts come either from
 * font-provider results opened as file descriptors or from font resource entries. Each font that
 * loads joins one FontFamily, whose first font seeds the builder. The requested style bits become
 * a FontStyle for the fallback builder, so matching within the family follows that style. Any
 * failure beyond a single font's IOException yields null, as does a family with no loaded fonts.
 * The stream and best-match hooks of the base class throw because this path never goes through
 * them.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.fonts.Font;
import android.graphics.fonts.FontFamily;
import android.graphics.fonts.FontStyle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;

import java.io.IOException;
import java.io.InputStream;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.content.res.FontResourcesParserCompat.FontFileResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

public class TypefaceCompatApi29Impl extends BaseTypefaceImpl {
    @Override
    public Typeface createFromFontInfo(final Context context, CancellationSignal cancellationSignal,
            final FontInfo[] fonts, final int style) {
        // Provider fonts are opened by URI through the content resolver and passed the caller's
        // cancellation signal.
        final ContentResolver resolver = context.getContentResolver();
        try {
            FontFamily.Builder familyBuilder = null;
            for (FontInfo font : fonts) {
                // The descriptor closes when the try block ends, after the Font has been built
                // from it.
                try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(font.getUri(), "r", cancellationSignal)) {
                    if (pfd == null) {
                        // A provider URI that opens to nothing is skipped, the same as one that
                        // throws IOException.
                        continue;
                    }
                    final Font f = new Font.Builder(pfd)
                            .setWeight(font.getWeight())
                            .setSlant(font.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(font.getTtcIndex())
                            .build();
                    // FontFamily.Builder needs its first font in the constructor, so the builder
                    // is created lazily by whichever font loads first.
                    if (familyBuilder == null) {
                        familyBuilder = new FontFamily.Builder(f);
                    } else {
                        familyBuilder.addFont(f);
                    }
                } catch (final IOException e) {
                }
            }
            // Null when no font could be opened, so callers get null rather than an empty family.
            if (familyBuilder == null) {
                return null;
            }
            // Bit tests on the style flags: BOLD maps to bold weight and ITALIC to italic slant,
            // so BOLD_ITALIC gives bold italic.
            final FontStyle fontStyle = new FontStyle((style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD
                    : FontStyle.FONT_WEIGHT_NORMAL, (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC
                    : FontStyle.FONT_SLANT_UPRIGHT);
            return new Typeface.CustomFallbackBuilder(familyBuilder.build()).setStyle(fontStyle).build();
        } catch (final Exception e) {
        }
        return null;
    }

    @Override
    public Typeface createFromFontFamilyFilesResourceEntry(final Context context, final FontFamilyFilesResourceEntry entry, final Resources resources,
            final int style) {
        try {
            FontFamily.Builder familyBuilder = null;
            // Resource fonts are loaded by resource id; unlike the provider path, their variation
            // settings are applied too.
            for (FontFileResourceEntry font : entry.getEntries()) {
                try {
                    final Font f = new Font.Builder(resources, font.getResourceId())
                            .setWeight(font.getWeight())
                            .setSlant(font.isItalic() ? FontStyle.FONT_SLANT_ITALIC : FontStyle.FONT_SLANT_UPRIGHT)
                            .setTtcIndex(font.getTtcIndex())
                            .setFontVariationSettings(font.getVariationSettings())
                            .build();
                    if (familyBuilder == null) {
                        familyBuilder = new FontFamily.Builder(f);
                    } else {
                        familyBuilder.addFont(f);
                    }
                } catch (final IOException e) {
                }
            }
            if (familyBuilder == null) {
                return null;
            }
            final FontStyle fontStyle = new FontStyle((style & Typeface.BOLD) != 0 ? FontStyle.FONT_WEIGHT_BOLD
                    : FontStyle.FONT_WEIGHT_NORMAL, (style & Typeface.ITALIC) != 0 ? FontStyle.FONT_SLANT_ITALIC
                    : FontStyle.FONT_SLANT_UPRIGHT);
            return new Typeface.CustomFallbackBuilder(familyBuilder.build()).setStyle(fontStyle).build();
        } catch (final Exception e) {
        }
        return null;
    }

    @Override
    public Typeface createFromResourcesFontFile(final Context context, final Resources resources, final int id,
            final String path, final int style) {
        try {
            // The path and style arguments are unused; the style comes from the font file itself.
            final Font font = new Font.Builder(resources, id).build();
            final FontFamily family = new FontFamily.Builder(font).build();
            return new Typeface.CustomFallbackBuilder(family).setStyle(font.getStyle()).build();
        } catch (final Exception e) {
        }
        return null;
    }

    @Override
    protected Typeface createFromInputStream(final Context context, final InputStream is) {
        // Always throws; the builders above never read raw streams.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }

    @Override
    protected FontInfo findBestInfo(final FontInfo[] fonts, final int style) {
        // Always throws; choosing among fonts is left to the family and FontStyle built above.
        throw new RuntimeException("Do not use this function in API 29 or later.");
    }
}
