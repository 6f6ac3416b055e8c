/*
 * Settings screen for six grid column counts, one portrait and one landscape for each of three
 * grids. Each preference shows the matching AppState value as its summary, restricts input to
 * digits, and parses new text with SafeIntParser.parseOrZero. A non-zero result is written to
 * AppState and shown as the summary. A zero result shows a snackbar and returns false, so the
 * change is rejected. Only the first two preferences also raise albumGridColumnsChanged, and only
 * when the album view type contains "album_grid".
 */
package com.evrorex.vibeplayerfree.ui;

import android.os.Bundle;
import android.text.InputType;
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
import com.google.android.material.snackbar.Snackbar;

import unnamed.ActivityThemeHelper;
import unnamed.AppState;
import unnamed.FragmentHelper;
import unnamed.SafeIntParser;
import unnamed.ThemeSettings;

public class GridSettingsActivity extends AppCompatActivity {
    /**
     * Set in setupToolbar and passed to applyThemeToAll in onCreate, and cleared in onDestroy.
     */
    private Toolbar toolbar;

    private void clearToolbar() {
        toolbar = null;
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppState.playerService == null) AppState.restartApp(this);
        ActivityThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        // The theme is applied only here, after the toolbar exists, and is not applied again on
        // resume.
        ThemeSettings.applyThemeToAll(getResources(), getWindow(), null, toolbar, null, null, null);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.pref_content, new SettingsFragment());
        transaction.commit();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        ThemeSettings.tintToolbarIcons(menu);
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        clearToolbar();
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_close) {
            AppState.launchMain(this);
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {
        // Restricts the edit field to plain numbers
        private void setNumericInput(Preference p) {
            ((EditTextPreference) p).setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });
        }

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            FragmentHelper.stylePreferenceFragment(this);
        }

        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.main_grid_preferences, rootKey);

            Preference gridColumnsPort = getPreferenceScreen().findPreference("pref_grid_columns_count_port");
            // The summary is taken from AppState and not from the stored preference string, so it
            // shows the value currently in use.
            gridColumnsPort.setSummary(""+AppState.gridColumnsPortrait);
            setNumericInput(gridColumnsPort);
            gridColumnsPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String text = (String) newValue;
                    // A result of 0 means rejection, so 0 can never be stored as a column count.
                    // Any other result, for example 4 from "4", is accepted.
                    int count = SafeIntParser.parseOrZero(text);
                    if (count != 0) {
                        AppState.gridColumnsPortrait = count;
                        preference.setSummary(text);
                        // Only the two album-grid counts raise this flag, and only when the album
                        // view currently uses a grid type.
                        if (AppState.albumGridViewType.contains("album_grid")) AppState.albumGridColumnsChanged = true;
                        return true;
                    } else {
                        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.pref_content), R.string.pref_grid_columns_invalid_message, Snackbar.LENGTH_LONG).show();
                        // Returning false means the new value is not saved, and the summary keeps
                        // showing the previous count.
                        return false;
                    }
                }
            });

            // Same handling as the portrait count, including the album grid flag, but it writes
            // the landscape value.
            Preference gridColumnsLand = getPreferenceScreen().findPreference("pref_grid_columns_count_land");
            gridColumnsLand.setSummary(""+AppState.gridColumnsLandscape);
            setNumericInput(gridColumnsLand);
            gridColumnsLand.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String text = (String) newValue;
                    int count = SafeIntParser.parseOrZero(text);
                    if (count != 0) {
                        AppState.gridColumnsLandscape = count;
                        preference.setSummary(text);
                        if (AppState.albumGridViewType.contains("album_grid")) AppState.albumGridColumnsChanged = true;
                        return true;
                    } else {
                        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.pref_content), R.string.pref_grid_columns_invalid_message, Snackbar.LENGTH_LONG).show();
                        return false;
                    }
                }
            });

            // Unlike the first pair, this count and the three after it do not raise
            // albumGridColumnsChanged.
            Preference gridImageAlbumsColumnsPort = getPreferenceScreen().findPreference("pref_grid_image_albums_columns_count_port");
            gridImageAlbumsColumnsPort.setSummary(""+AppState.listColumnsPortrait);
            setNumericInput(gridImageAlbumsColumnsPort);
            gridImageAlbumsColumnsPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String text = (String) newValue;
                    int count = SafeIntParser.parseOrZero(text);
                    if (count != 0) {
                        AppState.listColumnsPortrait = count;
                        preference.setSummary(text);
                        return true;
                    } else {
                        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.pref_content), R.string.pref_grid_columns_invalid_message, Snackbar.LENGTH_LONG).show();
                        return false;
                    }
                }
            });

            // Landscape counterpart of the previous preference, stored in listColumnsLandscape.
            Preference gridImageAlbumsColumnsLand = getPreferenceScreen().findPreference("pref_grid_image_albums_columns_count_land");
            gridImageAlbumsColumnsLand.setSummary(""+AppState.listColumnsLandscape);
            setNumericInput(gridImageAlbumsColumnsLand);
            gridImageAlbumsColumnsLand.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String text = (String) newValue;
                    int count = SafeIntParser.parseOrZero(text);
                    if (count != 0) {
                        AppState.listColumnsLandscape = count;
                        preference.setSummary(text);
                        return true;
                    } else {
                        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.pref_content), R.string.pref_grid_columns_invalid_message, Snackbar.LENGTH_LONG).show();
                        return false;
                    }
                }
            });

            // Portrait count stored in folderColumnsPortrait, with the same zero rejection.
            Preference gridImageFilesColumnsPort = getPreferenceScreen().findPreference("pref_grid_image_files_columns_count_port");
            gridImageFilesColumnsPort.setSummary(""+AppState.folderColumnsPortrait);
            setNumericInput(gridImageFilesColumnsPort);
            gridImageFilesColumnsPort.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String text = (String) newValue;
                    int count = SafeIntParser.parseOrZero(text);
                    if (count != 0) {
                        AppState.folderColumnsPortrait = count;
                        preference.setSummary(text);
                        return true;
                    } else {
                        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.pref_content), R.string.pref_grid_columns_invalid_message, Snackbar.LENGTH_LONG).show();
                        return false;
                    }
                }
            });

            // Landscape counterpart, stored in folderColumnsLandscape.
            Preference gridImageFilesColumnsLand = getPreferenceScreen().findPreference("pref_grid_image_files_columns_count_land");
            gridImageFilesColumnsLand.setSummary(""+AppState.folderColumnsLandscape);
            setNumericInput(gridImageFilesColumnsLand);
            gridImageFilesColumnsLand.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    String text = (String) newValue;
                    int count = SafeIntParser.parseOrZero(text);
                    if (count != 0) {
                        AppState.folderColumnsLandscape = count;
                        preference.setSummary(text);
                        return true;
                    } else {
                        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.pref_content), R.string.pref_grid_columns_invalid_message, Snackbar.LENGTH_LONG).show();
                        return false;
                    }
                }
            });
        }
    }
}
