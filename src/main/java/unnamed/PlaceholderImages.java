package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;

import com.evrorex.vibeplayerfree.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.Random;

// Shared Placeholder/Fallback Icons
public class PlaceholderImages {
	/**
	 * Seven fixed start/end color pairs for the TL_BR gradient; gradientDrawable picks one by seed
	 * modulo the array length.
	 */
	private static int[][] gradientPairs = new int[][] {
        new int[] {-5439573, -9635982},
        new int[] {-166025, -238933},
        new int[] {-14356257, -16081699},
        new int[] {-28322, -40091},
        new int[] {-9790482, -8369185},
        new int[] {-4849740, -14024766},
        new int[] {-209626, -351435},
    };
	
	// keeps the alpha of color and takes the RGB bits of brightenedColor
	// AARRGGBB
	private static int replaceRgb(int color, int brightenedColor) {
		// Example: color 0x80123456 with brightenedColor 0xFF654321 gives 0x80654321.
		return (color & 0xFF000000) | (brightenedColor & 0xFFFFFF);
	}
	
	// video thumbnail when enabled and the genre id is a sentinel below -1, album art otherwise
	public static String albumArtUri(Track t, boolean optionVideoThumbnails) {
		String artUri = "content://media/external/audio/albumart/" + t.getAlbumId();
		// A genre id below -1 plus the option selects the video thumbnail URI; in every other case
		// the album art URI stays.
		if(t.getGenreId() < -1L && optionVideoThumbnails) {
			artUri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, t.getId()).toString();
		}
		return artUri;
	}
	
	// converts to HSB and adjusts lightness without changing other properties
	// works with AARRGGBB integers as seen in android.graphics.Color.*
	public static int scaleBrightness(int color, double factor) {
		float hsv[] = {0, 0, 0};
		// HSVToColor returns an opaque color, so the original alpha must be put back below.
		Color.colorToHSV(color, hsv);
		hsv[2] *= factor; // multiply brightness
		int brightnessOnly = android.graphics.Color.HSVToColor(hsv);
		
		// Example: 0x80FF0000 with factor 0.5 halves the red channel and keeps alpha 0x80 rather
		// than 0xFF.
		if(!isOpaque(color)) {
			// color might have non-255 alpha value, so narrow it down into existing alpha
			return replaceRgb(color, brightnessOnly);
		}
		return brightnessOnly;
	}

	// gradient picked from the fixed pairs by seed
	public static Drawable gradientDrawable(int seed) {
		// Seed must be zero or more: Java's % keeps the sign, so a negative seed gives a negative
		// index and throws. Seed 9 with 7 pairs picks pair 2.
		return new GradientDrawable(GradientDrawable.Orientation.TL_BR, gradientPairs[(seed % gradientPairs.length)]);
	}

	// drawable tinted with the thumbnail icon color
	public static Drawable tintedDrawable(Context context, int resourceId) {
		Drawable image = ContextCompat.getDrawable(context, resourceId);
		// SRC_ATOP paints the color only where the icon has pixels, so the icon's shape and
		// transparency are kept.
		image.setColorFilter(ThemeSettings.thumbnailIconColor, PorterDuff.Mode.SRC_ATOP);
		return image;
	}
	
	// random color mixed with light gray
	public static ColorDrawable randomColorDrawable() {
		Random randomGenerator = new Random();
		int rgb = Color.argb(255,
				randomGenerator.nextInt(256),
				randomGenerator.nextInt(256),
				randomGenerator.nextInt(256));
		// OR with 0xC0 sets the top two bits of every channel, so each lands in 192..255. Random
		// red 0x12 becomes 0xD2.
		return new ColorDrawable(0xFFC0C0C0 | rgb);
	}

	// get desired image size for album art/placeholder
	public static int getThumbnailSize(Context context) {
		// Rounded 54 dp doubled, capped at 150 px. Density 1.0 gives 108; density 1.5 gives 81
		// doubled to 162, capped to 150.
		return Math.min(150,
				2 * (int)(context.getResources().getDisplayMetrics().density * 54.0f + 0.5f));
	}

	/**
	 * alphaBits must already sit in the top byte, such as 0x80000000. Any lower bits would be ORed
	 * into the RGB channels.
	 */
	public static int withAlphaBits(int originalColor, int alphaBits) {
		return (originalColor & 0x00FFFFFF) | alphaBits;
	}

	// icon and background tint
	public static void setTintedIconAndBackground(
			LinearLayout rootLayout, ImageView imageView, int imageResId, int gradientSeed)
	{
		Drawable image = PlaceholderImages.tintedDrawable(rootLayout.getContext(),
				imageResId);

		imageView.setImageDrawable(image);

		// Background goes on the root layout; the gradient setting overrides the plain dark
		// translucent fill.
		rootLayout.setBackground(ThemeSettings.gradientPlaceholders
				? gradientDrawable(gradientSeed)
				: new ColorDrawable(0x28000000));
	}

	// if active, transparent background. otherwise, a faint dark background,
	// or gradient background depending on global theme setting
	public static void setBrushIcon(ImageView imageView, boolean isActive, int gradientSeed) {
		Context context = imageView.getContext();
		imageView.setImageDrawable(tintedDrawable(context, R.drawable.ic_brush_small));
		// isActive only matters when gradient placeholders are off; otherwise the gradient is
		// always used.
		int backgroundTint = isActive ? Color.TRANSPARENT : 0xF000000;

		// Unlike the other helpers, the background is set on the ImageView itself, not on a parent
		// layout.
		imageView.setBackground(ThemeSettings.gradientPlaceholders
				? gradientDrawable(gradientSeed)
				: new ColorDrawable(backgroundTint));
	}

	public static void setIconAndBackground(
			LinearLayout root, ImageView imageView, int imageResID, boolean isTransparent, int gradientSeed)
	{
		Drawable image = PlaceholderImages.tintedDrawable(root.getContext(), imageResID);
		imageView.setImageDrawable(image);

		int tintOrTransparent = isTransparent ? Color.TRANSPARENT: 0xF000000;
		root.setBackground(ThemeSettings.gradientPlaceholders
				? PlaceholderImages.gradientDrawable(gradientSeed)
				: new ColorDrawable(tintOrTransparent));
	}

	// album art, or a video thumbnail when enabled and the genre id is a sentinel below -1
	public static void loadAlbumArt(ImageView imageView, Track t, boolean optionVideoThumbnails) {
		String artPathAlbum;

		// Unlike albumArtUri, a genre id below -1 with the option off yields null, and the
		// ImageView is left untouched.
		if(t.getGenreId() >= -1L) {
			artPathAlbum = "content://media/external/audio/albumart/" + t.getAlbumId();
		}
		else if (optionVideoThumbnails) {
			artPathAlbum = ContentUris.withAppendedId(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, t.getId()).toString();
		}
		else {
			artPathAlbum = null;
		}

		if(artPathAlbum != null) {
			// Requested size is square, using thumbnailSizeLarge for both sides.
			ImageLoader.getInstance().displayImage(artPathAlbum, imageView,
					new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));
		}
	}

	// true when the alpha byte is 0xff (fully opaque)
	public static boolean isOpaque(int color) {
		return (color & 0xff000000) == 0xff000000;
	}

	// true when the color's luminance is below half, so light text reads well on it
	public static boolean isDarkColor(int color) {
		return ColorUtils.calculateLuminance(color) < 0.5;
	}
}
