/*
 * Reports whether a usable network exists: below API 29 the active network only has to be
 * connected, while from API 29 it must offer internet and be validated. Any exception leaves the
 * answer false.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

public class NetworkUtils
{
    /**
     * Check whether a connected (and, on newer APIs, validated internet) network exists
     *
     * @param context Context
     */
    public static boolean isNetworkAvailable(Context context)
    {
        boolean result = false;

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                NetworkInfo active = connectivityManager.getActiveNetworkInfo();
                result = active != null && active.isConnected();

            } else {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                // Validated means the system has confirmed internet access on that network, so a
                // connected network behind a captive portal counts as unavailable here.
                result = capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
            }
        } catch (Exception e) {
            // Do nothing
        }

        return result;
    }
}
