package unnamed;

import android.app.Activity;
import android.app.WallpaperManager;
import android.net.Uri;
import android.os.AsyncTask;

import com.evrorex.vibeplayerfree.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.InputStream;
import java.lang.ref.WeakReference;

/**
 * Sets the image of a content URI as the wallpaper in the background, then tells the result.
 */
public class SetWallpaperTask extends AsyncTask<String, Void, Boolean> {
    private final WeakReference<Activity> activityReference;
    private final WallpaperManager wallpaperManager;

    public SetWallpaperTask(Activity activity) {
        activityReference = new WeakReference<>(activity);
        wallpaperManager = WallpaperManager.getInstance(activity.getApplicationContext());
    }

    @Override
    protected Boolean doInBackground(String... uris) {
        Activity activity = activityReference.get();
        if (activity == null) return false;
        try (InputStream stream = activity.getContentResolver().openInputStream(Uri.parse(uris[0]))) {
            wallpaperManager.setStream(stream);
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
