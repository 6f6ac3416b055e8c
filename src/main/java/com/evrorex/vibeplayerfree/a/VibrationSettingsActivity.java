/*
 * Shows a settings screen for four vibration amplitudes, main, strong, moderate and weak, under a
 * toolbar with an Up arrow and a close action. The nested fragment loads the preference XML and
 * shows each current AppState value as the summary of its preference. It limits typing to digits
 * and minus, and checks each change before writing it to the matching AppState field. A value
 * outside -1 or 1 to 255 is refused with a snackbar. An accepted value is stored and also becomes
 * the new summary.
 */
package com.evrorex.vibeplayerfree.a;

import android.os.Bundle;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.evrorex.vibeplayerfree.R;

import unnamed.AppState;
import unnamed.ActivityThemeHelper;
import unnamed.FragmentHelper;
import unnamed.SafeIntParser;
import unnamed.ThemeSettings;

/**
 * Hosts VibrationPreferencesFragment in the pref_content container. The toolbar reference is held
 * from setupToolbar until onDestroy.
 */
public class VibrationSettingsActivity extends AppCompatActivity {
    private Toolbar toolbar;

    /**
     * Releases the toolbar reference.
     */
    private void clearToolbar() {
        toolbar = null;
    }

    /**
     * Sets the Toolbar as support action bar and shows the back arrow (Up).
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restartApp is called when no playback service is registered, before any view setup
        // happens.
        if (AppState.playerService == null) {
            AppState.restartApp(this);
        }
        ActivityThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        // Only the window and toolbar are themed here, and null is passed for the other views.
        ThemeSettings.applyThemeToAll(getResources(), getWindow(), null, toolbar, null, null, null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace leaves exactly one preferences fragment in pref_content, even when one was
        // already there.
        transaction.replace(R.id.pref_content, new VibrationPreferencesFragment());
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        ThemeSettings.tintToolbarIcons(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearToolbar();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Close opens the main screen through AppState.launchMain. The item then still falls
        // through to super, so the return value comes from the base class.
        if (id == R.id.action_close) {
            AppState.launchMain(this);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Preference screen fragment for vibration parameters.
     * Restricts keyboard input to digits and the minus sign.
     */
    public static class VibrationPreferencesFragment extends PreferenceFragmentCompat {
        /**
         * Configures an EditTextPreference to accept only digits and the minus sign
         * and sets the input type to number-only.
         */
        private void configureNumericInput(Preference preference) {
            // Every preference passed in must be an EditTextPreference in the XML, otherwise this
            // cast throws ClassCastException.
            EditTextPreference editPreference = (EditTextPreference) preference;
            editPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    // Only digits and '-' can be typed, which keeps the -1 value enterable.
                    editText.setKeyListener(DigitsKeyListener.getInstance("0123456789-"));
                }
            });
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.main_vibration_preferences, rootKey);
            // findPreference returns null for a key that is missing from the XML, and the next
            // line would then throw. All four keys here must match the resource.
            Preference mainPref = getPreferenceScreen().findPreference("pref_vibration_main_amplitude");
            // The summary is taken from the AppState field, not from the stored preference string.
            mainPref.setSummary("" + AppState.mainAmplitude);
            configureNumericInput(mainPref);
            mainPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String inputValue = (String) newValue;
                    // With default 0, any input that yields 0 fails the check below. For example,
                    // "255" and "-1" pass, while "0", "256" and "-2" are refused.
                    int amplitude = SafeIntParser.parseOrDefault(inputValue, 0);

                    // Accepts -1 or a value from 1 to 255
                    if (amplitude == -1 || (amplitude > 0 && amplitude <= 255)) {
                        // AppState is written here directly. Returning true then lets the
                        // preference library store the new string.
                        AppState.mainAmplitude = amplitude;
                        // The raw text, for example "-1", becomes the summary as typed.
                        preference.setSummary(inputValue);
                        return true;
                    }

                    // Returning false makes the preference library drop the value, so the stored
                    // string and the summary keep the previous amplitude. The snackbar is anchored
                    // to the activity's pref_content view.
                    ThemeSettings.makeSnackbar(
                        getActivity().findViewById(R.id.pref_content),
                        R.string.pref_vibration_amplitude_invalid_message, 
                        0
                    ).show();
                    return false;
                }
            });
            // Same -1 or 1..255 validation as above, kept in AppState.strongAmplitude.
            Preference strongPref = getPreferenceScreen().findPreference("pref_vibration_strong_amplitude");
            strongPref.setSummary("" + AppState.strongAmplitude);
            configureNumericInput(strongPref);
            strongPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String inputValue = (String) newValue;
                    int amplitude = SafeIntParser.parseOrDefault(inputValue, 0);

                    // Accepts -1 or a value from 1 to 255
                    if (amplitude == -1 || (amplitude > 0 && amplitude <= 255)) {
                        // Same flow as the main amplitude: the field is written first, and then
                        // the raw input is shown as the summary.
                        AppState.strongAmplitude = amplitude;
                        preference.setSummary(inputValue);
                        return true;
                    }

                    ThemeSettings.makeSnackbar(
                        getActivity().findViewById(R.id.pref_content),
                        R.string.pref_vibration_amplitude_invalid_message, 
                        0
                    ).show();
                    return false;
                }
            });
            // Same validation, kept in AppState.moderateAmplitude.
            Preference moderatePref = getPreferenceScreen().findPreference("pref_vibration_moderate_amplitude");
            moderatePref.setSummary("" + AppState.moderateAmplitude);
            // Gives this field the same digits-and-minus input limit as the others.
            configureNumericInput(moderatePref);
            moderatePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String inputValue = (String) newValue;
                    int amplitude = SafeIntParser.parseOrDefault(inputValue, 0);

                    // Accepts -1 or a value from 1 to 255
                    if (amplitude == -1 || (amplitude > 0 && amplitude <= 255)) {
                        AppState.moderateAmplitude = amplitude;
                        preference.setSummary(inputValue);
                        return true;
                    }

                    ThemeSettings.makeSnackbar(
                        getActivity().findViewById(R.id.pref_content),
                        R.string.pref_vibration_amplitude_invalid_message, 
                        0
                    ).show();
                    return false;
                }
            });
            // Same validation, kept in AppState.weakAmplitude.
            Preference weakPref = getPreferenceScreen().findPreference("pref_vibration_weak_amplitude");
            weakPref.setSummary("" + AppState.weakAmplitude);
            configureNumericInput(weakPref);
            weakPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String inputValue = (String) newValue;
                    int amplitude = SafeIntParser.parseOrDefault(inputValue, 0);

                    // Accepts -1 or a value from 1 to 255
                    if (amplitude == -1 || (amplitude > 0 && amplitude <= 255)) {
                        // An accepted weak amplitude is written to its field before the summary
                        // changes.
                        AppState.weakAmplitude = amplitude;
                        preference.setSummary(inputValue);
                        return true;
                    }

                    ThemeSettings.makeSnackbar(
                        getActivity().findViewById(R.id.pref_content),
                        R.string.pref_vibration_amplitude_invalid_message, 
                        0
                    ).show();
                    return false;
                }
            });
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // super.onCreate is where PreferenceFragmentCompat calls onCreatePreferences, so
            // styling runs after the preference screen has been loaded.
            FragmentHelper.stylePreferenceFragment(this);
        }
    }
}
