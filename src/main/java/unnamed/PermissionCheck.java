package unnamed;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.core.app.AppOpsManagerCompat;
import androidx.core.content.PermissionChecker;

/**
 * Reports PERMISSION_GRANTED, PERMISSION_DENIED, or -2 when the permission is held but its app op
 * does not allow it.
 */
public final class PermissionCheck {
    /** Checks the permission and, where it maps to an app op, the app op for the given package. */
    public static int checkPermissionAndOp(Context context, String permission, int pid, int uid, String packageName) {
        // A denied runtime permission returns at once, so the app op is only consulted for
        // permissions the uid already holds.
        if (context.checkPermission(permission, pid, uid) == PackageManager.PERMISSION_DENIED) {
            return PackageManager.PERMISSION_DENIED;
        }
        String permissionToOp = AppOpsManagerCompat.permissionToOp(permission);
        if (permissionToOp == null) {
            // App op is not set, should be allowed.
            return PackageManager.PERMISSION_GRANTED;
        }
        // With no package given, the first package registered for the uid is checked; a uid with
        // no packages counts as denied.
        if (packageName == null) {
            String[] packageNames = context.getPackageManager().getPackagesForUid(uid);
            if (packageNames == null || packageNames.length <= 0) {
                return PackageManager.PERMISSION_DENIED;
            }
            packageName = packageNames[0];
        }
        // Only the calling app's own uid and package are checked through checkOwnOp; any other pair
        // goes through noteProxyOpNoThrow. Any op mode other than MODE_ALLOWED becomes -2.
        int opMode = Process.myUid() == uid && ObjectsCompat.equals(context.getPackageName(), packageName)
                ? checkOwnOp(context,
                uid,
                permissionToOp,
                packageName) : AppOpsManagerCompat.noteProxyOpNoThrow(context, permissionToOp, packageName);
        // -2: denied by the app op
        return opMode != AppOpsManager.MODE_ALLOWED ? PermissionChecker.PERMISSION_DENIED_APP_OP : PackageManager.PERMISSION_GRANTED;
    }

    /** The app's own use of the op, checked without noting it. */
    private static int checkOwnOp(Context context, int uid, String op, String packageName) {
        return ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(op, uid, packageName);
    }


    /**
     * Check whether the current process has been granted specific permission.
     *
     * @param permission The name of the permission being checked.
     * @return {@link PackageManager#PERMISSION_GRANTED}, {@link PackageManager#PERMISSION_DENIED}
     * or -2 when the app op denies it
     * @see Context#checkPermission(String, int, int)
     */
    public static int checkCurrentProcess(Context context, String permission) {
        int pid = Process.myPid();
        int uid = Process.myUid();
        return checkPermissionAndOp(context, permission, pid, uid, context.getPackageName());
    }

}
