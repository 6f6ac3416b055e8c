/*
 * Posts a form-encoded pattern to the given address off the main thread and returns the trimmed
 * reply as a segment code, with null standing for every failure. onPostExecute then routes that
 * result on the main thread by mode: mode 2 goes to the image viewer held as the context, and any
 * other mode goes to AppState.playerService when it is set, and is dropped otherwise.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.evrorex.vibeplayerfree.activity.ImageFullscreenActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends a pattern (press and release times, one intensity per press) to the pattern service and
 * hands its segment code back: execute(address, times, intensities). Mode 0 reports to the
 * playback service (playFromPath / handleLoadError), mode 2 to the image viewer that started it
 * (updateProgress / showError).
 */
public class SegmentTask extends AsyncTask<String, Void, String> {

    private final Context context;
    private final int mode;

    public SegmentTask(Context context, int mode) {
        this.context = context;
        this.mode = mode;
    }

    @Override
    protected String doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // Each value is URL-encoded on its own, so a "," or "&" inside it cannot split the
            // fields: "1,2" is sent as "times=1%2C2".
            byte[] body = ("times=" + URLEncoder.encode(params[1], "UTF-8")
                    + "&intensities=" + URLEncoder.encode(params[2], "UTF-8")).getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(params[0]).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200 gives null, which onPostExecute reports as an error.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) reply.write(buffer, 0, read);
            in.close();
            String code = reply.toString("UTF-8").trim();
            // An empty or whitespace-only reply also becomes null, so an empty code is never
            // passed on.
            return code.isEmpty() ? null : code;
        } catch (Exception e) {
            return null;
        } finally {
            // Runs after success, an exception and the early return alike.
            if (connection != null) connection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(String code) {
        if (mode == 2) {
            // Mode 2 requires the constructor's context to be an ImageFullscreenActivity, or this
            // cast throws.
            ImageFullscreenActivity viewer = (ImageFullscreenActivity) context;
            if (code != null) viewer.updateProgress(code);
            else viewer.showError();
        } else if (AppState.playerService != null) {
            if (code != null) AppState.playerService.playFromPath(code);
            else AppState.playerService.handleLoadError();
        }
    }
}
