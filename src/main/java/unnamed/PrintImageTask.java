package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;

import androidx.print.PrintHelper;

import com.evrorex.vibeplayerfree.R;
import com.google.android.material.snackbar.Snackbar;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.ref.WeakReference;

/**
 * Loads the image of a content URI in the background and hands it to the system print dialog.
 */
public class PrintImageTask extends AsyncTask<String, Void, Bitmap> {
    private final WeakReference<Activity> activityReference;
    // Made on the calling (main) thread: the options hold a Handler of the thread that builds them
    private final DisplayImageOptions options = ImageOptionsFactory.createMemoryOnlyOptions();
    private String uri;

    public PrintImageTask(Activity activity) {
        activityReference = new WeakReference<>(activity);
    }

    @Override
    protected Bitmap doInBackground(String... uris) {
        uri = uris[0];
        try {
            return ImageLoader.getInstance().loadImageSync(uri, options);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        Activity activity = activityReference.get();
        if (activity == null || activity.isFinishing()) return;
        if (bitmap == null) {
            ThemeSettings.makeSnackbar(activity.findViewById(R.id.viewPager), R.string.image_print_failed, Snackbar.LENGTH_LONG).show();
            return;
        }
        PrintHelper printHelper = new PrintHelper(activity);
        printHelper.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        printHelper.printBitmap(Uri.parse(uri).getLastPathSegment(), bitmap);
    }
}
