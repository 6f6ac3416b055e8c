/*
 * Gets storage access for an activity. On Android 11 and later it sends the user to the
 * all-files-access settings screen; on earlier versions it asks for the write-external-storage
 * runtime permission under request code 10. The activity must pass its permission results to
 * onRequestPermissionsResult, which runs the callback on a grant or shows a dialog on a denial.
 * Each dialog cannot be cancelled and offers quitting, which finishes the activity.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.evrorex.vibeplayerfree.R;

public class PermissionUtils {
    /**
     * Only this array is checked and requested on API 23 to 29, but the rationale check in
     * onRequestPermissionsResult names the write permission directly.
     */
    private static String[] storagePermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * The retry button goes through requestStoragePermission, so on Android 11 and later it opens
     * the all-files-access screen instead of a system prompt.
     */
    public static void showPermissionRationale(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeSettings.alertDialogStyle);
        builder.setCancelable(false);
        builder.setMessage(R.string.dialogue_permission_ask);
        builder.setPositiveButton(R.string.dialogue_retry, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                requestStoragePermission(activity);
            }
        });
        builder.setNegativeButton(R.string.dialogue_quit, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                activity.finish();
            }
        });
        builder.show();
    }

    // add a "Settings" button to go to App Settings -> Permissions
	private static void showPermissionDeniedDialog(final Activity activity) {
		// Reached when a denial comes with no rationale to show, where a new request would not
		// prompt the user, so only the settings screen is left.
		AlertDialog.Builder builder = new AlertDialog.Builder(activity, ThemeSettings.alertDialogStyle);
		builder.setTitle(R.string.dialogue_permission_ask_denied_title);
		builder.setCancelable(false);
		builder.setMessage(R.string.dialogue_permission_ask_denied_text);
		builder.setPositiveButton(R.string.dialogue_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				openAppDetailsSettings(activity);
			}
		});
		builder.setNegativeButton(R.string.dialogue_quit, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				activity.finish();
			}
		});
		builder.show();
	}

	public static boolean hasStoragePermission(Context context) {
	
	    // From API 30 the runtime write permission is not checked; only all-files access counts.
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
		    // Android 11+ needs all-files access
	    	return Environment.isExternalStorageManager();
	    }
	    else if (android.os.Build.VERSION.SDK_INT >= 23) {
			
	        // Each listed permission must be granted; the first missing one returns false.
	        for(String permission : storagePermissions) {
	            if(ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
	                return false;
	            }
	        }
	    }
	    // Below API 23 permissions are granted at install, so true is returned.
	    return true;
	}
	
	public interface PermissionCallback {
	    void onGranted();
	}

	/**
	 * Only code 10, the one requestStoragePermission uses, is handled. For example, {GRANTED} runs
	 * cb, {GRANTED, DENIED} shows a dialog and {} does neither.
	 */
	public static void onRequestPermissionsResult(Activity activity, int requestCode,
				String[] permissions, int[] grantResults, PermissionCallback cb) {

		switch(requestCode) {
		    case 10:
		        boolean permissionDenied = false;
		        // An empty grantResults array means the request was interrupted, so neither
		        // branch runs.
		        for(int result : grantResults) {
		            if(result == PackageManager.PERMISSION_DENIED) {
		            	permissionDenied = true;
		            	break;
		            }
		        }
		        if(permissionDenied) {
		            // True when the user denied but may still be asked, so the retry dialog fits.
		            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		                showPermissionRationale(activity);
		            } else {
		            	showPermissionDeniedDialog(activity);
		            }
		        }
		        else if (grantResults.length > 0) {
		            cb.onGranted();
		        }
		        break;
		    default:
		        break;
	    }
	}

	public static void requestStoragePermission(Activity activity) {
	    // On API 30 and later no runtime prompt is shown, so onRequestPermissionsResult and its
	    // callback are not reached on this path.
	    if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
	    	openAllFilesAccessSettings(activity);
	    }
	    else {
			ActivityCompat.requestPermissions(activity, storagePermissions,
				10);
	    }
	}

	private static void openAllFilesAccessSettings(Activity activity) {
		Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
        // A package-scheme URI opens this app's own entry instead of the full app list.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, 12);
	}

	private static void openAppDetailsSettings(final Activity activity) {
		final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
		activity.startActivityForResult(intent, 11);
    }
}
