/*
 * Tests the custom theme tools screen. Export, reset and import of the theme string go through the
 * clipboard (positive dialog button) or a file (neutral button). Reset and a successful import
 * restart the screen with a pending_snack extra that names the message to show. A theme saved in
 * preferences colors the toolbar, status bar, window background and snackbar from the first frame.
 * Before each test, setUp puts a service in AppState.playerService and applies preset "0", so
 * every test starts from the same static theme state.
 */
package com.evrorex.vibeplayerfree.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.PlaybackService;

import unnamed.AppState;
import unnamed.ThemeSettings;

@RunWith(RobolectricTestRunner.class)
public class CustomThemeToolsActivityTest {
    private CustomThemeToolsActivity activity;

    @Before
    public void setUp() {
        // get() without create() only constructs the service, so its onCreate never runs; the
        // point is that AppState.playerService is not null while the activity runs.
        AppState.playerService = Robolectric.buildService(PlaybackService.class).get();
        ThemeSettings.applyPreset(RuntimeEnvironment.getApplication(), "0");
        activity = Robolectric.buildActivity(CustomThemeToolsActivity.class).setup().get();
    }

    // Clicks the tool's row, then the given button of the dialog it opens.
    private void use(String key, int button) {
        // Each tool is a preference in the fragment held by R.id.pref_content. Its click opens an
        // AlertDialog, which ShadowDialog returns as the latest one. Idling afterwards runs the
        // posted work that the button triggers, such as a restart.
        PreferenceFragmentCompat tools = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.pref_content);
        tools.findPreference(key).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Each call takes the next recorded start, so call it once per expected restart. It checks
     * that the screen restarts itself and returns the message resource id from pending_snack, or 0
     * if the extra is missing. It throws if nothing was started.
     */
    private int restartMessage() {
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomThemeToolsActivity.class.getName(), restart.getComponent().getClassName());
        return restart.getIntExtra("pending_snack", 0);
    }

    @Test
    public void exportedThemeImportedAfterAResetRestoresEveryValue() {
        // Saving the preset to preferences makes the exported string the one that a later reload
        // should reproduce.
        ThemeSettings.applyPreset(activity, "l4");
        ThemeSettings.savePreferences(activity);
        String custom = ThemeSettings.toThemeString();

        use("pref_custom_theme_tools_export", DialogInterface.BUTTON_POSITIVE);
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(custom, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        use("pref_custom_theme_tools_reset", DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.string.pref_custom_theme_tools_export_file_reset_message, restartMessage());
        // The reset has to change the theme string; otherwise the import below would prove
        // nothing.
        assertNotEquals(custom, ThemeSettings.toThemeString());

        use("pref_custom_theme_tools_import", DialogInterface.BUTTON_POSITIVE);
        assertEquals(R.string.pref_custom_theme_tools_import_clipboard_message, restartMessage());
        assertEquals(custom, ThemeSettings.toThemeString());
        // The static theme is cleared and preset "0" is applied again, and the string still equals
        // the imported one. This checks that the import was saved and not only held in memory.
        ThemeSettings.resetToDefaults();
        ThemeSettings.applyPreset(activity, "0");
        assertEquals(custom, ThemeSettings.toThemeString());
    }

    @Test
    public void themeFileRoundTripAndAFailedImport() {
        // Importing a file before any export has taken place fails, so no restart is recorded.
        use("pref_custom_theme_tools_import", DialogInterface.BUTTON_NEUTRAL);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        ThemeSettings.applyPreset(activity, "d3");
        String custom = ThemeSettings.toThemeString();
        use("pref_custom_theme_tools_export", DialogInterface.BUTTON_NEUTRAL);
        // This clears the in-memory theme, so only the file import can bring back the "d3" string.
        ThemeSettings.resetToDefaults();

        use("pref_custom_theme_tools_import", DialogInterface.BUTTON_NEUTRAL);
        assertEquals(R.string.pref_custom_theme_tools_import_file_message, restartMessage());
        assertEquals(custom, ThemeSettings.toThemeString());
    }

    @Test
    public void savedThemeStylesTheScreenFromTheStart() {
        // commit() writes synchronously, so the values are in place before the activity is built.
        // Background option "1" is expected to give the decor a GradientDrawable.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putInt("pref_toolbar_color", 0xFF795548)
                .putInt("pref_statusbar_color", 0xFF5D4037)
                .putInt("pref_snackbar_background_color", 0xFF3E2723)
                .putString("pref_background_option", "1")
                .commit();
        ThemeSettings.applyPreset(activity, "0");

        // This builds the intent that a restart would send; the new screen should show the named
        // message in a snackbar once the looper has idled.
        Intent restart = new Intent(activity, CustomThemeToolsActivity.class)
                .putExtra("pending_snack", R.string.pref_custom_theme_tools_import_file_message);
        CustomThemeToolsActivity screen = Robolectric.buildActivity(CustomThemeToolsActivity.class, restart).setup().get();
        // a snackbar that an earlier test left current is dismissed first (its hide animation), then this one shows
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));

        Toolbar toolbar = screen.findViewById(R.id.toolbar);
        assertEquals(0xFF795548, ((ColorDrawable) toolbar.getBackground()).getColor());
        assertEquals(0xFF5D4037, screen.getWindow().getStatusBarColor());
        assertTrue(screen.getWindow().getDecorView().getBackground() instanceof GradientDrawable);
        TextView message = screen.findViewById(R.id.snackbar_text);
        assertEquals(screen.getString(R.string.pref_custom_theme_tools_import_file_message), message.getText().toString());
        // The snackbar text sits two levels inside the snackbar view, and that outer view carries
        // the background color.
        View snackbar = (View) message.getParent().getParent();
        assertEquals(0xFF3E2723, ((ColorDrawable) snackbar.getBackground()).getColor());
    }
}
