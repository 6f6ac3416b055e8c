/*
 * Follows the path a user takes to change the theme. The settings menu item starts
 * SettingsActivity, and its customization preference's intent starts CustomizationActivity. The
 * first entry there opens the page holding the toolbar color, and closing returns to MainActivity
 * by intent. The toolbar background color is checked three times: before the change, after the new
 * intent reaches the same MainActivity, and on a freshly built MainActivity after the in-memory
 * theme is reset, which shows the color was persisted.
 */
package com.evrorex.vibeplayerfree.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.CustomizationActivity;
import com.evrorex.vibeplayerfree.a.SettingsActivity;
import com.evrorex.vibeplayerfree.a.StyledColorPreference;
import com.evrorex.vibeplayerfree.run.AppHost;

import unnamed.ThemeSettings;

/** The theme from the app's start: Modify theme restyles the main screen, and a second start keeps it. */
@RunWith(RobolectricTestRunner.class)
public class ThemeFromStartTest {
    /**
     * A fresh empty folder for each test, removed by JUnit afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startApp() throws Exception {
        // Sets the first-run flag before any activity starts, so the main screen opens as it does
        // after the first run.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("vibereminder1.0", true).commit();
        // An empty temporary folder is used as the media root and registered as an external
        // storage directory.
        java.io.File media = tmp.newFolder("media");
        AppHost.start(media);
        ShadowEnvironment.addExternalDir(media.getPath());
        // Grants the manage-external-storage app op for this app's uid and package, so the storage
        // access check passes when the main screen starts.
        shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE))
                .setMode("android:manage_external_storage", android.os.Process.myUid(),
                        RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
    }

    /**
     * Assumes the toolbar background is a ColorDrawable; any other drawable makes the cast throw.
     */
    private static int toolbarColor(android.app.Activity activity) {
        return ((ColorDrawable) ((Toolbar) activity.findViewById(R.id.toolbar)).getBackground()).getColor();
    }

    @Test
    public void modifyThemeRestylesTheMainScreenAndASecondStartKeepsIt() {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        // The toolbar color the main screen shows before any theme change.
        assertEquals(0xFF009688, toolbarColor(main));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        // Pausing and stopping the main screen mirrors it going to the background while the
        // settings are open.
        mainScreen.pause().stop();
        // SettingsActivity is built from the intent that the menu click started, so it receives
        // whatever extras the main screen passed.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        PreferenceFragmentCompat settingsList = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.pref_content);
        // The customization screen is opened with the intent attached to the pref_customization
        // preference, as a tap on it would.
        Intent modifyTheme = settingsList.findPreference("pref_customization").getIntent();
        CustomizationActivity customize = Robolectric.buildActivity(CustomizationActivity.class, modifyTheme).setup().get();
        PreferenceFragmentCompat root = (PreferenceFragmentCompat) customize.getSupportFragmentManager().findFragmentById(R.id.pref_content);
        // The first preference of the customization screen opens the page holding
        // pref_toolbar_color. Idling lets that fragment replace the root in pref_content.
        root.getPreferenceScreen().getPreference(0).performClick();
        shadowOf(getMainLooper()).idle();
        // The page is looked up again because the click swapped the fragment. The new color is
        // then delivered directly through onColorSelected.
        PreferenceFragmentCompat general = (PreferenceFragmentCompat) customize.getSupportFragmentManager().findFragmentById(R.id.pref_content);
        ((StyledColorPreference) general.findPreference("pref_toolbar_color")).onColorSelected(0, 0xFF673AB7);
        // Closing the customization screen starts MainActivity again, and that intent is captured
        // and checked.
        shadowOf(customize).clickMenuItem(R.id.action_close);
        Intent back = shadowOf(customize).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The existing MainActivity receives the intent and goes through restart, start and
        // resume, so it must restyle its toolbar itself.
        mainScreen.newIntent(back).restart().start().resume();
        ShadowLooper.idleMainLooper();

        assertEquals(0xFF673AB7, toolbarColor(main));

        // Resetting ThemeSettings drops the in-memory theme, so the second start can only show the
        // chosen color if it was saved.
        ThemeSettings.resetToDefaults();
        MainActivity secondStart = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0xFF673AB7, toolbarColor(secondStart));
    }
}
