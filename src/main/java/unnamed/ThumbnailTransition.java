/*
 * Launches activities from list rows, optionally with a shared-element transition on the row's
 * thumbnail, and later refreshes the thumbnails involved. startActivityWithTransition remembers
 * the tapped ImageView and its position, moving the earlier pair into previousImage and
 * previousPosition, and stores the art URI in the view's tag. loadThumbnail later reads that tag
 * to load a display-width image into the current view and asks the adapter to rebind the previous
 * row. release clears both views' drawables and drops the references.
 */
package unnamed;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.evrorex.vibeplayerfree.R;

public class ThumbnailTransition {

	private ImageView previousImage;
	private ImageView currentImage;
	private int previousPosition;
	private int currentPosition;

	/**
	 * Tabs 0, 1 and 2 pick the music, folder and playlist icons, each tinted with
	 * ThemeSettings.thumbnailIconColor.
	 */
	private Drawable createFallbackDrawable(Context context, int tab) {
		int icon;

		switch (tab) {
			case 0:
				icon = R.drawable.ic_music_small;
				break;
			case 1:
				icon = R.drawable.ic_folder_small;
				break;
			case 2:
				icon = R.drawable.ic_playlist_small;
				break;
			default:
				icon = 0;
				break;
		}

		Drawable drawable = ContextCompat.getDrawable(context, icon);
		drawable.setColorFilter(ThemeSettings.thumbnailIconColor, PorterDuff.Mode.SRC_ATOP);

		return drawable;
	}

	private void clearBackgroundIfNotVector(LinearLayout container, ImageView image) {
		if(container != null) {
			// Only non-vector drawables, such as loaded art, get a transparent container
			// background; vector placeholder icons keep the colored one.
			if (!(image.getDrawable() instanceof VectorDrawable)) {
				container.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	public void release() {
		if(previousImage != null) {
			previousImage.setImageDrawable(null);
			previousImage = null;
		}
		if(currentImage != null) {
			currentImage.setImageDrawable(null);
			currentImage = null;
		}
	}

	public void startActivityWithTransition(final Activity activity, final Intent intent,
																					final LinearLayout container, final ImageView image, String smallArtUri,
																					int position, boolean createTransition, String transitionName) {

		// The shared-element path needs all four conditions: autoPlay on, tab 2 selected,
		// createTransition set, and API level 21 or higher.
		if (AppState.autoPlay && AppState.selectedTab == 2 && createTransition && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

			// The started activity receives a transition extra set to true.
			intent.putExtra("transition", true);

			if(currentImage != null) {
				// The view from the last transition becomes the previous one so that loadThumbnail
				// can refresh its row.
				previousImage = currentImage;
				previousPosition = currentPosition;
			}

			currentPosition = position;
			currentImage = image;
			// The tag carries the art URI that loadThumbnail loads later.
			currentImage.setTag(smallArtUri);

			clearBackgroundIfNotVector(container, image);

			// start the activity with a shared element transition
			final boolean keyboardHidden = KeyboardUtils.hideKeyboard(activity);
			final ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, currentImage, transitionName);

			if (keyboardHidden) {

				// delay the animation until keyboard has closed
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						activity.startActivity(intent, options.toBundle());
					}
				}, 100);

			} else {
				activity.startActivity(intent, options.toBundle());
			}

		} else {

			//NO SHARED ELEMENT TRANSITION
			if(!AppState.autoPlay || AppState.selectedTab == 0) {
				// start without an animation
				intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			}

			activity.startActivity(intent);
		}
	}

	public void loadThumbnail(Context context, RecyclerView.Adapter adapter, int iconIdentifier) {

		try {

			//TRANSITION LAYOUT WAS USED
			if (currentImage != null) {

				// refresh the previously transitioned item
				if (previousImage != null) {
					// The previous row is refreshed only when it is a different view that carries
					// a tag from an earlier transition.
					if (previousImage != currentImage) {
						if (previousImage.getTag() != null) {
							adapter.notifyItemChanged(previousPosition);
						}
					}
				}

				//LOAD PLACEHOLDER OR THUMBNAIL
				int thumbnailSize = (AppState.displayWidth > 0) ? AppState.displayWidth : Resources.getSystem().getDisplayMetrics().widthPixels;

				// loadImageSync blocks the calling thread; a null result falls back to the tab
				// icon on the next line.
				Bitmap thumbnail = ImageLoader.getInstance().loadImageSync((String) currentImage.getTag(), new ImageSize(thumbnailSize, thumbnailSize), ImageOptionsFactory.createMemoryOnlyOptions());
				Drawable image = (thumbnail == null) ? createFallbackDrawable(context, iconIdentifier) : new BitmapDrawable(context.getResources(), thumbnail);
				currentImage.setImageDrawable(image);
			}

		} catch (Exception ignored) {}

	}

}
