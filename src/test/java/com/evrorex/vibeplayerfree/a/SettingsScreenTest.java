package com.evrorex.vibeplayerfree.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.run.AppHost;
import com.evrorex.vibeplayerfree.ui.CustomThemeToolsActivity;
import com.evrorex.vibeplayerfree.ui.GridSettingsActivity;
import com.evrorex.vibeplayerfree.ui.LicenseActivity;
import com.evrorex.vibeplayerfree.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.AppState;

/** Issue 7: the settings screen from the main screen, its entries, its close item, and the licence screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric keeps static fields between tests: each test starts as a fresh process would. */
    @Before
    public void freshProcess() {
        AppState.resetState();
        AppState.database = null;
    }

    /** Starts the app on the sample folder, the first run already done, and opens the settings from its menu. */
    private abmo openSettings() {
        AppHost.start(new File("stubs/media"));
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vibereminder1.0", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = nextStarted();
        assertEquals(abmo.class.getName(), intent.getComponent().getClassName());
        abmo settings = Robolectric.buildActivity(abmo.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    private Intent nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    private static PreferenceFragmentCompat preferences(abmo settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.pref_content);
    }

    @Test
    public void eachEntryOpensItsScreenAndCloseReturnsToMain() {
        abmo settings = openSettings();
        PreferenceFragmentCompat fragment = preferences(settings);
        Map<String, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put("pref_directory_filtering", abmfs.class);
        screens.put("pref_grid_columns", GridSettingsActivity.class);
        screens.put("pref_vibration", abmov.class);
        screens.put("pref_equalizer", EqualizerActivity.class);
        screens.put("pref_customization", CustomizationActivity.class);
        screens.put("pref_custom_theme_tools", CustomThemeToolsActivity.class);
        screens.put("pref_license", LicenseActivity.class);
        for (Map.Entry<String, Class<? extends Activity>> screen : screens.entrySet()) {
            fragment.findPreference(screen.getKey()).performClick();
            Intent intent = nextStarted();
            assertEquals(screen.getKey(), screen.getValue().getName(), intent.getComponent().getClassName());
            assertNotNull(screen.getKey() + " is not in the manifest", app.getPackageManager().resolveActivity(intent, 0));
        }

        fragment.findPreference("pref_library_tabs").performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment tabs = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("library_tabs");
        assertTrue(tabs.getDialog().isShowing());

        shadowOf(settings).clickMenuItem(R.id.action_close);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void licenceScreenShowsTheShippedText() {
        abmo settings = openSettings();
        preferences(settings).findPreference("pref_license").performClick();
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, nextStarted()).setup().get();
        ShadowLooper.idleMainLooper();
        String text = ((TextView) licence.findViewById(R.id.textview_license)).getText().toString();
        assertTrue(text, text.contains("Apache License") && text.contains("Version 2.0, January 2004"));
    }
}
