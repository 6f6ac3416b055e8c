package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;

/**
 * Factory for creating ImageOptions configured for different use cases.
 * Each static method returns a pre-configured ImageOptions instance.
 */
public class ImageOptionsFactory {

    /** RGB_565 options with a load delay and a displayer chosen by quickSearchEnabled. */
    public static ImageOptions createDisplayOptions() {
        // The no-argument Handler binds to the calling thread's Looper. Each factory must
        // therefore run on a thread that has one.
        ImageOptions.Builder b = new ImageOptions.Builder();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and keeps no alpha.
        b.resetViewBeforeLoading(false)
         .imageScaleType(ImageListener.EXACTLY)
         .cacheInMemory(true)
         .cacheOnDisk(false)
         .delayBeforeLoading(100)
         .displayer(AppState.quickSearchEnabled ?
                 new TransitionDisplayer() : new PassThroughBitmapHandler())
         .considerExifParams(false)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .handler(new Handler());
        return b.build();
    }

    /** RGB_565 options without a custom displayer. */
    public static ImageOptions createSimpleOptions() {
        ImageOptions.Builder b = new ImageOptions.Builder();
        b.resetViewBeforeLoading(false)
         .imageScaleType(ImageListener.EXACTLY)
         .cacheInMemory(true)
         .cacheOnDisk(false)
         .considerExifParams(false)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .handler(new Handler());
        return b.build();
    }

    /** RGB_565 options without a scale type or displayer. */
    public static ImageOptions createPreviewOptions() {
        ImageOptions.Builder b = new ImageOptions.Builder();
        // Resets the view before loading and caches neither in memory nor on disk.
        b.resetViewBeforeLoading(true)
         .cacheInMemory(false)
         .cacheOnDisk(false)
         .considerExifParams(false)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .handler(new Handler());
        return b.build();
    }

    /** Like createDisplayOptions, without the load delay. */
    public static ImageOptions createNetworkOptions() {
        ImageOptions.Builder b = new ImageOptions.Builder();
        // The displayer is read from AppState.quickSearchEnabled when these options are built.
        // Options built earlier keep their displayer after the flag changes.
        b.resetViewBeforeLoading(false)
         .imageScaleType(ImageListener.EXACTLY)
         .cacheInMemory(true)
         .cacheOnDisk(false)
         .displayer(AppState.quickSearchEnabled ?
                 new TransitionDisplayer() : new PassThroughBitmapHandler())
         .considerExifParams(false)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .handler(new Handler());
        return b.build();
    }

    /** Same settings as createPreviewOptions. */
    public static ImageOptions createMemoryOnlyOptions() {
        ImageOptions.Builder b = new ImageOptions.Builder();
        b.resetViewBeforeLoading(true)
         .cacheInMemory(false)
         .cacheOnDisk(false)
         .considerExifParams(false)
         .bitmapConfig(Bitmap.Config.RGB_565)
         .handler(new Handler());
        return b.build();
    }
}
