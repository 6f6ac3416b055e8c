package unnamed;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.vibeplayerfree.R;

/**
 * Applies the ThemeSettings popup style to the settings screens and redraws them after a theme
 * change.
 */
public class ActivityThemeHelper {

    /**
     * Lays the light or dark dialog style over the activity theme, so the preference dialogs
     * follow the popup menus style. Called before setContentView.
     */
    public static void applyTheme(Activity activity) {
        activity.getTheme().applyStyle(ThemeSettings.popupMenusStyleIndex == 0 ? R.style.PreferenceDialogsLightStyle : R.style.PreferenceDialogsDarkStyle, true);
    }

    /**
     * Re-applies the theme and rebinds the rows of the preference list shown in pref_content, so
     * the Styled* preference rows restyle with the new colours. The activity is not recreated, which keeps the
     * open sub-screen.
     */
    public static void refreshTheme(Activity activity) {
        applyTheme(activity);
        Fragment fragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.pref_content);
        if (fragment instanceof PreferenceFragmentCompat) {
            RecyclerView.Adapter adapter = ((PreferenceFragmentCompat) fragment).getListView().getAdapter();
            if (adapter != null) adapter.notifyDataSetChanged();
        }
    }

    /**
     * Gives the toolbar's overflow menu the current overflow style.
     */
    public static void refreshPopupMenuTheme(Activity activity) {
        ThemeSettings.applyToolbarPopupTheme(activity.findViewById(R.id.toolbar), true);
    }
}
