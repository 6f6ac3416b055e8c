/*
 * Checks that the vibration settings screen accepts only amplitudes of -1 or 1 to 255. Accepted
 * values reach AppState's four amplitude fields and the default shared preferences. The main
 * amplitude also feeds the intensities given to a pattern saved without its own. Each value goes
 * in through the preference's change listener and then setText, as the dialog would do. The
 * amplitude statics are put back afterwards so later tests in the same process start from the same
 * values.
 */
package com.evrorex.vibeplayerfree.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.evrorex.vibeplayerfree.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppState;
import unnamed.DefaultIntensities;

/** Issue 4, job 5: the vibration settings keep the amplitudes that the patterns are played with. */
@RunWith(RobolectricTestRunner.class)
public class VibrationSettingsTest {

    @Test
    public void savedAmplitudesAreTheOnesPatternsUse() {
        // The activity is built with a PlaybackService object already in AppState.
        AppState.playerService = new PlaybackService();
        VibrationSettingsActivity settings = Robolectric.buildActivity(VibrationSettingsActivity.class).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.pref_content);

        assertTrue(enter(fragment, "pref_vibration_main_amplitude", "200"));
        assertTrue(enter(fragment, "pref_vibration_strong_amplitude", "-1"));
        // Only -1 and 1..255 are taken
        assertFalse(enter(fragment, "pref_vibration_moderate_amplitude", "0"));
        assertFalse(enter(fragment, "pref_vibration_weak_amplitude", "256"));

        assertEquals(200, AppState.mainAmplitude);
        assertEquals(-1, AppState.strongAmplitude);
        assertEquals(150, AppState.moderateAmplitude);
        assertEquals(80, AppState.weakAmplitude);
        // The accepted main amplitude is also stored as text under its key, so a later start can
        // read 200 back.
        assertEquals("200", PreferenceManager.getDefaultSharedPreferences(settings).getString("pref_vibration_main_amplitude", null));
        // A pattern saved without intensities vibrates each press at the main amplitude
        assertEquals("200,200,200", DefaultIntensities.forPresses(3));
    }

    /**
     * AppState's statics outlive a single test, so the four amplitudes go back to the values that
     * the assertions above expect at the start of a test.
     */
    @After
    public void restoreDefaults() {
        AppState.mainAmplitude = -1;
        AppState.strongAmplitude = 255;
        AppState.moderateAmplitude = 150;
        AppState.weakAmplitude = 80;
    }

    /** What the preference's dialog does with the typed text. */
    private static boolean enter(PreferenceFragmentCompat fragment, String key, String text) {
        // The key must name an EditTextPreference in the fragment; a missing key gives null and
        // the next line throws.
        EditTextPreference preference = fragment.findPreference(key);
        // A false result from the change listener is a refusal; the text is then not set, so
        // neither the preference nor AppState changes.
        if (!preference.callChangeListener(text)) return false;
        preference.setText(text);
        return true;
    }
}
