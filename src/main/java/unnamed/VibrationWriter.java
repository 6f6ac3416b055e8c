/*
 * Holds one vibration pattern in memory as comma-joined duration and intensity strings plus a
 * repeat count, and saves it as semicolon-separated text at filePath with a .vibe suffix.
 * updatePattern and setRepeatCount change the state and then call trySave, which checks that there
 * is data and that storage permission is granted. Without permission it requests it, and
 * onPermissionResult saves once the permission is granted. If the first write fails, the file goes
 * to a fixed folder under external storage. If that also fails, the error text is copied to the
 * clipboard and an error dialog is shown.
 */
package unnamed;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class VibrationWriter {

    /**
     * Held with a trailing comma, for example "120,80,". writeFile strips that comma.
     */
    private String segmentDurations = "";
    /**
     * Set by setPatterns or loadFromFile, in the same comma-joined form as segmentDurations.
     */
    private String intensities;
    private String errorMessage = "";
    /**
     * Written as the last field of the file.
     */
    private int repeatCount = 0;

    private String filePath;
    private String title;
    private long defaultDuration;
    private View anchorView;

    public VibrationWriter(String filePath, String vibrationTitle,
                           long defaultDurationMs, View anchor) {
        this.filePath = filePath;
        this.title = vibrationTitle;
        this.defaultDuration = defaultDurationMs;
        this.anchorView = anchor;
    }

    private void setPatterns(ArrayList<Long> durationList, ArrayList<Integer> intensityList, boolean clearLastValue) {
        StringBuilder durBuilder = new StringBuilder();
        StringBuilder intBuilder = new StringBuilder();

        // A final zero that follows a larger duration is replaced by defaultDuration. For example,
        // [300,0] with a default of 500 becomes [300,500]. This writes into the caller's list.
        if (clearLastValue && durationList.size() > 1) {
            long last = durationList.get(durationList.size() - 1);
            long secondLast = durationList.get(durationList.size() - 2);
            if (last == 0 && secondLast > last) {
                durationList.set(durationList.size() - 1, defaultDuration);
            }
        }

        // Durations of zero or less are dropped, so the duration and intensity strings can hold
        // different counts.
        for (long d : durationList) if (d > 0) durBuilder.append(d).append(",");
        for (int i : intensityList) intBuilder.append(i).append(",");

        segmentDurations = durBuilder.toString();
        intensities = intBuilder.toString();
        // Every new pattern resets the repeat count to 0.
        repeatCount = 0;
    }

    private void ensureDirectory() {
        try {
            File root = new File(Environment.getExternalStorageDirectory() + "/VibePlayer/data/vibration");
            // Failures are ignored here. A missing folder shows up later as the second write
            // failing.
            if (!root.exists()) root.mkdirs();
        } catch (Exception ignored) {}
    }

    private void reportSaveFailure(Activity activity, String error) {
        try {
            // The error text goes to the clipboard. Clipboard failures are ignored, so the dialog
            // and the snackbar still appear.
            ClipboardManager clip = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setPrimaryClip(ClipData.newPlainText("vibeplayer_error", error));
        } catch (Exception ignored) {}
        showErrorDialog(activity);
        ThemeSettings.makeSnackbar(anchorView, R.string.maker_vibration_data_not_saved_text, Snackbar.LENGTH_INDEFINITE).show();
    }

    private void showLimitDialog(final Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, ThemeSettings.alertDialogStyle);
        dialog.setTitle(R.string.dialogue_creation_limited_title);
        dialog.setMessage(R.string.dialogue_creation_limited_message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface d, int w) {}
        });
        // This button turns off pref_maker_write_error_message_enabled, which saveVibration checks
        // before showing this dialog again.
        dialog.setNeutralButton(R.string.dialogue_hide_messages, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface d, int w) {
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
                editor.putBoolean("pref_maker_write_error_message_enabled", false);
                editor.apply();
            }
        });
        dialog.show();
    }

    private void showErrorDialog(Activity activity) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity, ThemeSettings.alertDialogStyle);
        dialog.setTitle(R.string.dialogue_creation_error_title);
        dialog.setMessage(R.string.dialogue_creation_error_message);
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.dialogue_got_it, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface d, int w) {}
        });
        dialog.show();
    }

    private boolean writeFile(String targetPath) {
        try {
            // Builds title;durations;intensities;repeat with each list's trailing comma removed.
            // For example, title Beat, "120,80," and "255,128," with repeat 0 give
            // "Beat;120,80;255,128;0".
            String output = title + ";"
                    + segmentDurations.replaceAll(",$", "") + ";"
                    + intensities.replaceAll(",$", "") + ";"
                    + repeatCount;
            File file = new File(targetPath);
            // false opens the stream in overwrite mode, so an existing file is replaced.
            FileOutputStream stream = new FileOutputStream(file, false);
            try (OutputStreamWriter writer = new OutputStreamWriter(stream)) {
                writer.write(output);
            }
            return true;
        } catch (Exception e) {
            // Keeps the message for reportSaveFailure. Exception.getMessage can return null.
            errorMessage = e.getMessage();
            return false;
        }
    }

    private void saveVibration(final Activity activity) {
        // The first attempt writes next to filePath. If it fails, the write is retried in the
        // fallback folder using only the file name.
        if (!writeFile(filePath + ".vibe")) {
            ensureDirectory();
            // Takes the text after the last slash, so /sdcard/Music/song.mp3 is saved as
            // song.mp3.vibe. A path with no slash is used whole.
            String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            if (!writeFile(Environment.getExternalStorageDirectory() + "/VibePlayer/data/vibration/" + fileName + ".vibe")) {
                reportSaveFailure(activity, errorMessage);
                return;
            }
            boolean showWarning = PreferenceManager.getDefaultSharedPreferences(activity)
                    .getBoolean("pref_maker_write_error_message_enabled", true);
            // A save to the fallback folder still succeeds, but shows the limit dialog unless the
            // user has hidden it.
            if (showWarning) showLimitDialog(activity);
        }
        // Reached after either write succeeds.
        ThemeSettings.makeSnackbar(anchorView, R.string.maker_vibration_data_saved_text, Snackbar.LENGTH_INDEFINITE).show();
    }

    public void clear() {
        // intensities and repeatCount are kept. trySave and loadFromFile need fields that this
        // sets to null, so clear must be the last call.
        segmentDurations = null;
        anchorView = null;
        errorMessage = null;
        filePath = null;
        title = null;
    }

    public void onPermissionResult(final Activity activity, int requestCode,
                                   String[] permissions, int[] grantResults) {
        // The save runs only from the onGranted callback.
        PermissionUtils.onRequestPermissionsResult(
                activity, requestCode, permissions, grantResults,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    public void onGranted() { saveVibration(activity); }
                });
    }

    public String loadFromFile() {
        // Load file contents
        String patternPath = FileUtils.findPatternFile(filePath);
        String input = "";
        // With no pattern file, input stays empty and the method returns null.
        if (patternPath != null) {
            input = FileUtils.readText(patternPath);
        }
        if (input == null || input.isEmpty()) return null;

        // Three shapes are accepted, by field count. With 3 fields, durations come from field 2
        // and the repeat is "0". With 4 fields, durations come from field 2 and the repeat from
        // field 3. With 5 fields, durations, intensities and repeat come from fields 2, 3 and 4.
        // Any other count returns null. Field 0 is never read.
        String[] tokens = input.split(";");
        if (tokens.length == 3) {
            segmentDurations = tokens[2];
            // Default intensities are sized by half the number of durations, rounded down. For
            // example, "100,50,100" gives 1.
            intensities = DefaultIntensities.forPresses(segmentDurations.split(",").length / 2);
            return "0";
        } else if (tokens.length == 4) {
            segmentDurations = tokens[2];
            intensities = DefaultIntensities.forPresses(segmentDurations.split(",").length / 2);
            // The repeat value is returned as a string. It is not stored in repeatCount.
            return tokens[3];
        } else if (tokens.length == 5) {
            segmentDurations = tokens[2];
            intensities = tokens[3];
            return tokens[4];
        }
        return null;
    }

    public void setRepeatCount(Activity activity, int count) {
        repeatCount = count;
        trySave(activity);
    }

    public void updatePattern(Activity activity, ArrayList<Long> durations,
                              ArrayList<Integer> intensities, boolean clearLastValue) {
        setPatterns(durations, intensities, clearLastValue);
        trySave(activity);
    }

    public void trySave(Activity activity) {
        // An empty string means there is no pattern yet. setPatterns produces empty durations when
        // every duration is zero or less.
        if (segmentDurations.equals("") || intensities.equals("")) {
            ThemeSettings.makeSnackbar(anchorView, R.string.maker_no_vibration_data_text, Snackbar.LENGTH_INDEFINITE).show();
            return;
        }
        if (PermissionUtils.hasStoragePermission(activity)) {
            saveVibration(activity);
        } else {
            // Only the request is made here. The save follows later through onPermissionResult.
            PermissionUtils.requestStoragePermission(activity);
        }
    }
}
