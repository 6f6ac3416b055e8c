/*
 * Tests the grid settings screen: six EditTextPreferences for column counts in portrait and
 * landscape. An accepted number is stored as a string in the default shared preferences, shown as
 * the summary and copied into the matching AppState int field. Zero, text and an empty entry are
 * refused, leaving both the field and the stored string unchanged, and a snackbar shows the
 * invalid-input message. setUp gives AppState a service, applies preset "0", then builds the
 * activity and finds the preference fragment in R.id.pref_content.
 */
package com.evrorex.vibeplayerfree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.PlaybackService;

import unnamed.AppState;
import unnamed.ThemeSettings;

@RunWith(RobolectricTestRunner.class)
public class GridSettingsActivityTest {
    private GridSettingsActivity activity;
    private PreferenceFragmentCompat grid;

    @Before
    public void setUp() {
        // Only constructs the service (no create), so AppState.playerService is not null while the
        // screen runs.
        AppState.playerService = Robolectric.buildService(PlaybackService.class).get();
        ThemeSettings.applyPreset(RuntimeEnvironment.getApplication(), "0");
        activity = Robolectric.buildActivity(GridSettingsActivity.class).setup().get();
        grid = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.pref_content);
    }

    // What the edit dialog does with the typed text: store it only if the listener accepts it.
    private boolean enter(String key, String text) {
        // Calls the preference's change listener directly, without opening the edit dialog, and
        // stores the text only when the listener returns true. setText is what writes the string
        // to preferences.
        EditTextPreference preference = grid.findPreference(key);
        boolean accepted = preference.callChangeListener(text);
        if (accepted) preference.setText(text);
        return accepted;
    }

    @Test
    public void columnCountsAreSavedAndReachTheGrids() {
        assertTrue(enter("pref_grid_columns_count_port", "5"));
        assertTrue(enter("pref_grid_columns_count_land", "6"));
        assertTrue(enter("pref_grid_image_albums_columns_count_port", "2"));
        assertTrue(enter("pref_grid_image_albums_columns_count_land", "7"));
        assertTrue(enter("pref_grid_image_files_columns_count_port", "4"));
        assertTrue(enter("pref_grid_image_files_columns_count_land", "8"));

        // The keys map to the fields as they stand; for example,
        // pref_grid_image_albums_columns_count_port "2" ends up in listColumnsPortrait, and the
        // image_files keys end up in the folderColumns fields.
        assertEquals(5, AppState.gridColumnsPortrait);
        assertEquals(6, AppState.gridColumnsLandscape);
        assertEquals(2, AppState.listColumnsPortrait);
        assertEquals(7, AppState.listColumnsLandscape);
        assertEquals(4, AppState.folderColumnsPortrait);
        assertEquals(8, AppState.folderColumnsLandscape);
        // The count is kept as the String "8", not as an int, so reading it with getInt would
        // fail.
        assertEquals("8", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_grid_image_files_columns_count_land", null));
        assertEquals("5", grid.findPreference("pref_grid_columns_count_port").getSummary().toString());
    }

    @Test
    public void zeroOrTextIsRefused() {
        // A known value makes it visible whether a refused entry left the field alone.
        AppState.gridColumnsPortrait = 3;

        // Each refusal returns false, so enter never calls setText and nothing is stored.
        assertFalse(enter("pref_grid_columns_count_port", "0"));
        assertFalse(enter("pref_grid_columns_count_port", "three"));
        assertFalse(enter("pref_grid_image_files_columns_count_land", ""));

        assertEquals(3, AppState.gridColumnsPortrait);
        assertEquals("3", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_grid_columns_count_port", null));
        // a snackbar that an earlier test left current is dismissed first (its hide animation), then this one shows
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(1000));
        // After the 1000 ms idle the current snackbar is the one raised by these refusals, and it
        // shows the invalid-input message.
        TextView message = activity.findViewById(R.id.snackbar_text);
        assertEquals(activity.getString(R.string.pref_grid_columns_invalid_message), message.getText().toString());
    }
}
