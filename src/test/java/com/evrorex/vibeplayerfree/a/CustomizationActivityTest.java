/*
 * Drives the customization screen in Robolectric, each test starting from preset "0" with a
 * playback service in AppState. Tests open a sub-screen by tapping a root preference entry, then
 * check that colour and background choices reach the live views, the static ThemeSettings fields
 * and the default shared preferences. open relies on the sub-screen replacing the fragment in
 * pref_content and retitling the activity; rowTitle lays the open list out so its rows exist.
 */
package com.evrorex.vibeplayerfree.a;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.evrorex.vibeplayerfree.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import unnamed.AppState;
import unnamed.PlaceholderImages;
import unnamed.ThemeSettings;

@RunWith(RobolectricTestRunner.class)
public class CustomizationActivityTest {
    private CustomizationActivity activity;

    @Before
    public void setUp() {
        // Gives AppState a service instance, built but not created, before the activity is set up.
        AppState.playerService = Robolectric.buildService(PlaybackService.class).get();
        ThemeSettings.applyPreset(RuntimeEnvironment.getApplication(), "0");
        activity = Robolectric.buildActivity(CustomizationActivity.class).setup().get();
    }

    private PreferenceFragmentCompat shown() {
        // Whichever preference fragment currently sits in pref_content, root or sub-screen.
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.pref_content);
    }

    // Taps the root entry with the given title and returns the sub-screen it opens.
    private PreferenceFragmentCompat open(String title) {
        PreferenceFragmentCompat root = shown();
        // Clicks every entry whose title matches, without stopping at the first; the idle after
        // the loop lets the fragment transaction run before the title and fragment are read.
        for (int i = 0; i < root.getPreferenceScreen().getPreferenceCount(); i++) {
            if (title.contentEquals(root.getPreferenceScreen().getPreference(i).getTitle())) {
                root.getPreferenceScreen().getPreference(i).performClick();
            }
        }
        shadowOf(getMainLooper()).idle();
        assertEquals(title, activity.getTitle().toString());
        return shown();
    }

    @Test
    public void toolbarColourAppliesLiveShowsTheHintAndIsKeptForTheNextStart() {
        PreferenceFragmentCompat general = open("General");
        StyledColorPreference toolbarColor = general.findPreference("pref_toolbar_color");

        // Calls the picker's callback directly with a colour, as if it had been chosen in the
        // dialog.
        toolbarColor.onColorSelected(0, 0xFFFFEB3B);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals(0xFFFFEB3B, ((ColorDrawable) toolbar.getBackground()).getColor());
        // The status bar colour is expected to be the toolbar colour scaled to 0.8 brightness.
        int statusBar = PlaceholderImages.scaleBrightness(0xFFFFEB3B, 0.8);
        assertEquals(statusBar, ThemeSettings.statusBarColor);
        assertEquals(statusBar, activity.getWindow().getStatusBarColor());
        assertEquals(0xFFFFEB3B, ThemeSettings.tabLayoutColor);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Clearing the statics and applying the preset again reads the stored values back, as a
        // fresh start would.
        ThemeSettings.resetToDefaults();
        ThemeSettings.applyPreset(activity, "0");
        assertEquals(0xFFFFEB3B, ThemeSettings.toolbarColor);
        assertEquals(statusBar, ThemeSettings.statusBarColor);
    }

    @Test
    public void backgroundOptionsSwitchBetweenColourGradientAndImage() {
        PreferenceFragmentCompat general = open("General");

        // Option "1" is the gradient; only the gradient direction is expected to stay enabled.
        general.findPreference("pref_background_option").callChangeListener("1");
        assertTrue(activity.getWindow().getDecorView().getBackground() instanceof GradientDrawable);
        assertFalse(general.findPreference("pref_background_color").isEnabled());
        assertTrue(general.findPreference("pref_background_gradient_direction").isEnabled());
        assertFalse(general.findPreference("pref_background_image").isEnabled());

        // The app's start-up sets up the image loader that the image background uses.
        if (!ImageLoader.getInstance().isInited()) ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(activity));
        general.findPreference("pref_background_option").callChangeListener("2");
        general.findPreference("pref_background_image").performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        // The result carries a documents-provider URI, expected to be stored as the matching
        // media-store URI in ThemeSettings and the preferences.
        general.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(
                Uri.parse("content://com.android.providers.media.documents/document/image%3A42")));
        assertEquals("content://media/external/images/media/42", ThemeSettings.backgroundImage);
        assertEquals("content://media/external/images/media/42", PreferenceManager
                .getDefaultSharedPreferences(activity).getString("pref_background_image", null));
    }

    // Lays the open screen's list out and returns the title of the given row.
    private TextView rowTitle(int row) {
        RecyclerView list = shown().getListView();
        // Measuring with 0, 0 (unspecified) and laying out at 1080 × 1920 makes the list create
        // its visible rows, so getChildAt finds them.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(row).findViewById(android.R.id.title);
    }

    @Test
    public void settingsColourRestylesTheRowsOfTheOpenScreen() {
        PreferenceFragmentCompat settings = open("Settings");
        // Row 0 is the category, row 1 the first colour row.
        assertEquals(ThemeSettings.mainTextColor, rowTitle(1).getCurrentTextColor());
        StyledColorPreference mainText = settings.findPreference("pref_settings_main_text_color");

        mainText.onColorSelected(0, 0xFF3F51B5);
        // Idling lets the restyle of the open screen run before the rows are read again.
        shadowOf(getMainLooper()).idle();

        assertEquals(0xFF3F51B5, ThemeSettings.mainTextColor);
        // The title check shows the Settings sub-screen is still the one open after the restyle.
        assertEquals("Settings", activity.getTitle().toString());
        assertEquals(0xFF3F51B5, rowTitle(1).getCurrentTextColor());
        assertEquals(ThemeSettings.categoryTextColor, rowTitle(0).getCurrentTextColor());
    }

    @Test
    public void aRecreatedScreenKeepsTheOpenSubScreenAndItsBackStack() {
        // recreate works on the controller, so this test builds its own instead of using the
        // activity from setUp.
        org.robolectric.android.controller.ActivityController<CustomizationActivity> screen = Robolectric.buildActivity(CustomizationActivity.class).setup();
        activity = screen.get();
        open("General");
        activity = screen.recreate().get();
        shadowOf(getMainLooper()).idle();
        assertTrue(shown().findPreference("pref_toolbar_color") != null);
        // The single back-stack entry is the opened sub-screen, kept across recreation.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void closeReturnsToTheMainScreen() {
        // The close item is expected to start the main activity.
        shadowOf(activity).clickMenuItem(R.id.action_close);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.evrorex.vibeplayerfree.ui.MainActivity", next.getComponent().getClassName());
    }
}
