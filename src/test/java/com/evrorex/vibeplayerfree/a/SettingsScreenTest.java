/*
 * Drives the settings screen the way a user reaches it: the main screen is started on the sample
 * folder, its settings menu item is clicked, and the intent it fires is turned into a real
 * SettingsActivity. Each test then works through the preference fragment found in the pref_content
 * container. Clicks go through the preferences and menu items themselves. Started screens are read
 * back one at a time from the application's queue of started intents. The folder-filter test also
 * checks what these clicks do to the static library in AppState, and that a later start reads the
 * choices back.
 */
package com.evrorex.vibeplayerfree.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.run.AppHost;
import com.evrorex.vibeplayerfree.ui.CustomThemeToolsActivity;
import com.evrorex.vibeplayerfree.ui.GridSettingsActivity;
import com.evrorex.vibeplayerfree.ui.LicenseActivity;
import com.evrorex.vibeplayerfree.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import unnamed.AppState;
import unnamed.Track;
import unnamed.TrackListFragment;

/** Issue 7: the settings screen from the main screen, its entries, its close item, and the licence screen. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    /**
     * Robolectric's application for this test; the started-activity queue that nextStarted reads
     * hangs off it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric keeps static fields between tests: each test starts as a fresh process would. */
    @Before
    public void freshProcess() {
        AppState.resetState();
        AppState.database = null;
    }

    /**
     * The filter test changes these statics, so they are put back to off, include mode and no
     * excluded list after every test, whatever the last one left.
     */
    @After
    public void folderFilterOff() {
        AppState.folderFilterEnabled = false;
        AppState.folderFilterIncludes = true;
        AppState.excludedFolders = null;
    }

    /**
     * Kept in a field so the filter test can restart the same main screen after leaving the
     * settings.
     */
    private ActivityController<MainActivity> main;

    /** Starts the app on the sample folder, the first run already done, and opens the settings from its menu. */
    private SettingsActivity openSettings() {
        AppHost.start(new File("stubs/media"));
        // commit() rather than apply() so the flag is stored before MainActivity is built on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("vibereminder1.0", true).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the posts made during setup, so the menu is ready before it is clicked.
        ShadowLooper.idleMainLooper();
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        // The main screen is paused and stopped before the settings are built, as when a new
        // screen covers it; the filter test later relies on this to restart it.
        main.pause().stop();
        Intent intent = nextStarted();
        // The intent must name SettingsActivity; building from it then passes on any extras the
        // menu item set.
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return settings;
    }

    /**
     * Pops the oldest started intent, so each call consumes one start; it fails the test at once
     * when nothing was started, rather than with a null pointer later.
     */
    private Intent nextStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return intent;
    }

    /**
     * The preferences live in the fragment put into the pref_content container, so every lookup by
     * key goes through it.
     */
    private static PreferenceFragmentCompat preferences(SettingsActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.pref_content);
    }

    @Test
    public void eachEntryOpensItsScreenAndCloseReturnsToMain() {
        SettingsActivity settings = openSettings();
        PreferenceFragmentCompat fragment = preferences(settings);
        // LinkedHashMap keeps insertion order, so the entries are clicked and reported in the
        // order listed here.
        Map<String, Class<? extends Activity>> screens = new LinkedHashMap<>();
        screens.put("pref_directory_filtering", FolderSelectionActivity.class);
        screens.put("pref_grid_columns", GridSettingsActivity.class);
        screens.put("pref_vibration", VibrationSettingsActivity.class);
        screens.put("pref_equalizer", EqualizerActivity.class);
        screens.put("pref_customization", CustomizationActivity.class);
        screens.put("pref_custom_theme_tools", CustomThemeToolsActivity.class);
        screens.put("pref_license", LicenseActivity.class);
        for (Map.Entry<String, Class<? extends Activity>> screen : screens.entrySet()) {
            // Each click must start exactly one screen, because nextStarted pops one intent per
            // entry and a stray start would shift every later check.
            fragment.findPreference(screen.getKey()).performClick();
            Intent intent = nextStarted();
            assertEquals(screen.getKey(), screen.getValue().getName(), intent.getComponent().getClassName());
            // resolveActivity returns null for an activity absent from the manifest; the
            // class-name check alone would not catch that.
            assertNotNull(screen.getKey() + " is not in the manifest", app.getPackageManager().resolveActivity(intent, 0));
        }

        // The library tabs entry opens a dialog in place instead of starting a screen, so it is
        // checked through the fragment manager's library_tabs tag.
        fragment.findPreference("pref_library_tabs").performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment tabs = (DialogFragment) settings.getSupportFragmentManager().findFragmentByTag("library_tabs");
        assertTrue(tabs.getDialog().isShowing());

        shadowOf(settings).clickMenuItem(R.id.action_close);
        // Closing the settings starts MainActivity, found as the next started intent.
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void licenceScreenShowsTheShippedText() {
        SettingsActivity settings = openSettings();
        preferences(settings).findPreference("pref_license").performClick();
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, nextStarted()).setup().get();
        ShadowLooper.idleMainLooper();
        String text = ((TextView) licence.findViewById(R.id.textview_license)).getText().toString();
        assertTrue(text, text.contains("Apache License") && text.contains("Version 2.0, January 2004"));
    }

    /** The filter's switch and mode act on the library at once, and the next start reads them back. */
    @Test
    public void folderFilterSwitchAndModeRescanTheLibrary() {
        // The absolute path without its leading slash, e.g. /work/stubs/media/Music/Tones becomes
        // work/stubs/media/Music/Tones; it is stored as the excluded folder before the app starts,
        // so the first scan already sees it.
        String tones = new File("stubs/media/Music/Tones").getAbsolutePath().substring(1);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_directory_filtering_excluded", tones).commit();
        SettingsActivity settings = openSettings();
        // With the filter still off, all four sample tracks are in the library.
        assertEquals(4, AppState.library.getTracks().size());
        Preference enabled = preferences(settings).findPreference("pref_directory_filtering_enabled");
        Preference includeMode = preferences(settings).findPreference("pref_directory_filtering_include_mode");
        enabled.performClick();
        // include mode with nothing chosen leaves the library whole; exclude mode drops the chosen folder
        assertEquals(4, AppState.library.getTracks().size());
        // The second click changes the mode away from include, so the stored folder is now
        // dropped: 4 tracks become 2, both from Ambient.
        includeMode.performClick();
        assertEquals(2, AppState.library.getTracks().size());
        assertTrue(AppState.library.getTracks().get(0).getPath().contains("/Ambient/"));
        // back on the main screen, the Tracks tab shows the rescanned library
        settings.finish();
        // The main screen stopped in openSettings is restarted and resumed, so its Tracks tab
        // rebuilds from the rescanned library.
        main.restart().resume();
        ShadowLooper.idleMainLooper();
        RecyclerView rows = null;
        for (Fragment page : main.get().getSupportFragmentManager().getFragments()) {
            if (page instanceof TrackListFragment) rows = page.getView().findViewById(R.id.recyclerview);
        }
        // Forcing a 480 by 800 measure and layout makes the RecyclerView bind its rows; without it
        // findViewHolderForAdapterPosition can return null for positions 0 and 1.
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        assertEquals(2, rows.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            // Rows are matched to tracks by adapter item id, so each shown title is compared with
            // the track it stands for.
            Track track = AppState.library.findTrackById(rows.getAdapter().getItemId(i));
            TextView title = rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.textview_details_main_text);
            assertEquals(track.getTitle(), title.getText().toString());
            assertTrue(track.getPath().contains("/Ambient/"));
        }

        // The statics are set back to the defaults by hand, so the values checked below can only
        // come from the stored preferences read on the next start.
        AppState.folderFilterEnabled = false;
        AppState.folderFilterIncludes = true;
        openSettings();
        assertTrue(AppState.folderFilterEnabled);
        assertEquals(false, AppState.folderFilterIncludes);
        assertEquals(2, AppState.library.getTracks().size());
    }
}
