package unnamed;

import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.evrorex.vibeplayerfree.R;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * Loads the image of a content URI and sets it as the wallpaper in the background, then tells the result.
 */
public class SetWallpaperTask extends AsyncTask<String, Void, Boolean> {
    private final WeakReference<Activity> activityReference;
    private final WallpaperManager wallpaperManager;
    // Made on the calling (main) thread: the options hold a Handler of the thread that builds them
    private final DisplayImageOptions options = ImageOptionsFactory.createMemoryOnlyOptions();

    public SetWallpaperTask(Activity activity) {
        activityReference = new WeakReference<>(activity);
        wallpaperManager = WallpaperManager.getInstance(activity.getApplicationContext());
    }

    @Override
    protected Boolean doInBackground(String... uris) {
        try {
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uris[0], options);
            if (bitmap == null) return false;
            wallpaperManager.setBitmap(bitmap);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean done) {
        Activity activity = activityReference.get();
        if (activity == null || activity.isFinishing()) return;
        ThemeSettings.makeSnackbar(activity.findViewById(R.id.viewPager),
                done ? R.string.image_wallpaper_set : R.string.image_wallpaper_failed, Snackbar.LENGTH_LONG).show();
    }
}
