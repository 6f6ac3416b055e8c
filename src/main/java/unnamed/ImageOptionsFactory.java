/*
 * Builds Universal Image Loader DisplayImageOptions for several display cases. Each call starts a
 * new builder, so every returned object gets its own Handler, created with the calling thread's
 * Looper, which that thread must have. All five methods use RGB_565 bitmaps, no disk cache and no
 * EXIF handling. They differ in memory caching, view reset, scale type, load delay and displayer.
 * The two methods that pick a displayer read AppState.quickSearchEnabled when they are called, so
 * a later change to that flag needs a fresh call.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

/**
 * Factory for creating DisplayImageOptions configured for different use cases.
 * Each static method returns a pre-configured DisplayImageOptions instance.
 */
public class ImageOptionsFactory {

    /** RGB_565 options with a load delay and a displayer chosen by quickSearchEnabled. */
    public static DisplayImageOptions createDisplayOptions() {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        // The old image stays in the view until the new one arrives, and EXACTLY scales the
        // decoded bitmap to the target view size. Each load task waits 100 ms before it starts.
        b.resetViewBeforeLoading(false)
         .imageScaleType(ImageScaleType.EXACTLY)
         .cacheInMemory(true)
         .cacheOnDisk(false)
         .delayBeforeLoading(100)
         .displayer(AppState.quickSearchEnabled ?
                 new TransitionDisplayer() : new SimpleBitmapDisplayer())
         .considerExifParams(false)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .handler(new Handler());
        return b.build();
    }

    /** RGB_565 options without a custom displayer. */
    public static DisplayImageOptions createSimpleOptions() {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        // No displayer or delay is set, so the builder's defaults apply and loads start at once.
        b.resetViewBeforeLoading(false)
         .imageScaleType(ImageScaleType.EXACTLY)
         .cacheInMemory(true)
         .cacheOnDisk(false)
         .considerExifParams(false)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .handler(new Handler());
        return b.build();
    }

    /** RGB_565 options without a scale type or displayer. */
    public static DisplayImageOptions createPreviewOptions() {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        // The view is cleared before loading. With no imageScaleType call, the builder's default
        // scale type applies. Nothing is kept in the memory cache.
        b.resetViewBeforeLoading(true)
         .cacheInMemory(false)
         .cacheOnDisk(false)
         .considerExifParams(false)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .handler(new Handler());
        return b.build();
    }

    /** Like createDisplayOptions, without the load delay. */
    public static DisplayImageOptions createNetworkOptions() {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        b.resetViewBeforeLoading(false)
         .imageScaleType(ImageScaleType.EXACTLY)
         .cacheInMemory(true)
         .cacheOnDisk(false)
         .displayer(AppState.quickSearchEnabled ?
                 new TransitionDisplayer() : new SimpleBitmapDisplayer())
         .considerExifParams(false)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .handler(new Handler());
        return b.build();
    }

    /** Same settings as createPreviewOptions. */
    public static DisplayImageOptions createMemoryOnlyOptions() {
        DisplayImageOptions.Builder b = new DisplayImageOptions.Builder();
        // Both memory and disk caching are off, so each display decodes the image again.
        b.resetViewBeforeLoading(true)
         .cacheInMemory(false)
         .cacheOnDisk(false)
         .considerExifParams(false)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .handler(new Handler());
        return b.build();
    }
}
