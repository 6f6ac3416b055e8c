/*
 * Hosts a preference screen that imports, exports, copies from a preset or resets the custom
 * theme. The activity themes its toolbar and places the nested ThemeToolsFragment in pref_content.
 * The fragment attaches a click listener to each of four preferences, and each listener opens a
 * dialog. Import, preset copy and reset change ThemeSettings, save preferences, then restart this
 * activity with a message id in the "pending_snack" extra, which onResume shows as a snackbar.
 * Export writes the theme string to the clipboard or to a file, and when backgroundOption is 2 it
 * also saves the background image as a PNG. The fragment casts getActivity() to
 * CustomThemeToolsActivity to reach the clipboard helpers, so it only works when this activity
 * hosts it.
 */
package com.evrorex.vibeplayerfree.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.FileUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import unnamed.ActivityThemeHelper;
import unnamed.AppState;
import unnamed.FragmentHelper;
import unnamed.ImageOptionsFactory;
import unnamed.ThemeSettings;

public class CustomThemeToolsActivity extends AppCompatActivity {
    /**
     * Assigned in setupToolbar during onCreate, which runs before onResume, so onResume can pass a
     * non-null toolbar to applyThemeToAll.
     */
    private Toolbar toolbar;

    private String getClipboardText() {
        try {
            // Only the first clip item is read. A missing clip, an empty clip or an item whose
            // getText() is null throws somewhere along this chain, and the catch turns that into
            // null, which the import handler then passes on to parseThemeString.
            return ((ClipboardManager) getSystemService("clipboard"))
                    .getPrimaryClip().getItemAt(0).getText().toString();
        } catch (Exception ex) {
            return null;
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Returns false when setting the clip throws, so the export handler shows its failure snackbar
     * instead of a success message.
     */
    private boolean copyToClipboard(String text) {
        try {
            ((ClipboardManager) getSystemService("clipboard")).setPrimaryClip(
                    ClipData.newPlainText("vibeplayer_custom_theme_1", text));
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * The Up arrow simply closes this screen and does not navigate to a parent activity.
     */
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // restartApp is called when the player service reference is missing, and onCreate still
        // continues with the steps below afterwards.
        if (AppState.playerService == null) AppState.restartApp(this);
        // Runs before setContentView, so whatever it applies is already in place when the layout
        // is inflated.
        ActivityThemeHelper.applyTheme(this);
        setContentView(R.layout.activity_settings);
        setupToolbar();
        // The fragment goes into pref_content, the container inside activity_settings, so the
        // layout must already be set when this runs.
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.pref_content, new ThemeToolsFragment());
        fm.commit();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        ThemeSettings.tintToolbarIcons(menu);
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        finish();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The close action opens the main screen. The item is still passed to super, and super's
        // result is returned.
        if (id == R.id.action_close) {
            AppState.launchMain(this);
        }
        return super.onOptionsItemSelected(item);
    }

    protected void onResume() {
        // Runs on every resume, including the first one after a restart, so the toolbar picks up
        // any theme change made by the tools below.
        ThemeSettings.applyThemeToAll(getResources(), getWindow(), null, toolbar, null, null, null);
        // Show the message left behind by a restart, only once
        Intent intent = getIntent();
        // Removing the extra from the intent held by this instance means a later onResume of the
        // same instance finds no extra and shows nothing. The -1 default is never used, because
        // hasExtra has already been checked.
        if (intent.hasExtra("pending_snack")) {
            int snack = intent.getIntExtra("pending_snack", -1);
            intent.removeExtra("pending_snack");
            ThemeSettings.makeSnackbar(findViewById(R.id.activity_settings), snack, Snackbar.LENGTH_SHORT).show();
        }
        super.onResume();
    }

    /**
     * Static nested fragment. It gets to the host only through getActivity(), and getActivity()
     * must return a CustomThemeToolsActivity for the clipboard casts to work.
     */
    public static class ThemeToolsFragment extends PreferenceFragmentCompat {

        private void showCopyThemeDialog() {
            // entries and values are parallel arrays: the label tapped at index which is applied
            // as values[which]. Both arrays need the same length and order, or a tap applies the
            // wrong preset or goes out of bounds.
            String[] entries = getResources().getStringArray(R.array.pref_theme_all_entries);
            String[] values = getResources().getStringArray(R.array.pref_theme_all_values);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeSettings.alertDialogStyle);
            builder.setTitle(R.string.pref_custom_theme_tools_copy_dialogue_title);
            builder.setItems(entries, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The preset is applied first, then the overflow style is refreshed from it,
                    // then the result is saved. Only after that does the restart rebuild the
                    // screen with the new theme.
                    ThemeSettings.applyPreset(getActivity(), values[which]);
                    ThemeSettings.applyToolbarOverflowStyle();
                    ThemeSettings.savePreferences(getActivity());
                    restartWithMessage(R.string.pref_custom_theme_tools_export_file_copy_message);
                }
            });
            builder.show();
        }

        /**
         * Only shows an informational message. Both buttons have empty handlers and just close the
         * dialog.
         */
        private void showExportReminderDialog() {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeSettings.alertDialogStyle);
            builder.setTitle(R.string.dialogue_reminder_title);
            builder.setMessage(R.string.pref_custom_theme_tools_export_clipboard_background_reminder_message);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
            builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {}
            });
            builder.show();
        }

        private boolean exportBackgroundImage() {
            // A fixed path under the root of external storage. Each export overwrites the same
            // custom1bg.png.
            String path = Environment.getExternalStorageDirectory() + "/VibePlayer/themes/custom1bg.png";
            // loadImageSync decodes on the calling thread, so the dialog click that calls this
            // waits until the image is loaded. A null bitmap makes this method return false
            // without writing anything.
            Bitmap bmp = ImageLoader.getInstance().loadImageSync(ThemeSettings.backgroundImage, ImageOptionsFactory.createMemoryOnlyOptions());
            if (bmp != null) return FileUtils.saveBitmap(path, bmp);
            return false;
        }

        // Restarts the activity, which then shows the given message
        private void restartWithMessage(int messageRes) {
            // Starts a fresh instance without a transition animation and finishes the current one,
            // so only the restarted screen remains. The message id travels in the extra that
            // onResume reads.
            Intent intent = new Intent(getActivity().getApplication(), CustomThemeToolsActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            intent.putExtra("pending_snack", messageRes);
            startActivity(intent);
            getActivity().finish();
        }

        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            FragmentHelper.stylePreferenceFragment(this);
        }

        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            setPreferencesFromResource(R.xml.custom_tools_preferences, rootKey);

            // Both flags are set as soon as this screen builds its preferences, whether or not any
            // tool is then used.
            AppState.themeChanged = true;
            AppState.listNeedsRefresh = true;
            // The keys must match those in custom_tools_preferences. If findPreference returns
            // null, the next line throws.
            Preference importPref = getPreferenceScreen().findPreference("pref_custom_theme_tools_import");
            importPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeSettings.alertDialogStyle);
                    builder.setTitle(R.string.pref_custom_theme_tools_import_dialogue_title);
                    builder.setMessage(R.string.pref_custom_theme_tools_import_dialogue_message);
                    builder.setCancelable(true);
                    // The positive button imports from the clipboard, and the neutral button
                    // further down imports from the saved file.
                    builder.setPositiveButton(R.string.dialogue_clipboard,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // On a successful parse the theme is saved and the screen
                                    // restarts. On failure only a snackbar is shown and nothing is
                                    // saved or restarted.
                                    if (ThemeSettings.parseThemeString(((CustomThemeToolsActivity) getActivity()).getClipboardText())) {
                                        ThemeSettings.savePreferences(getActivity());
                                        restartWithMessage(R.string.pref_custom_theme_tools_import_clipboard_message);
                                    } else {
                                        ThemeSettings.makeSnackbar(getActivity()
                                                        .findViewById(R.id.activity_settings),
                                                R.string.pref_custom_theme_tools_import_clipboard_failed_message, Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    builder.setNegativeButton(R.string.dialogue_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.setNeutralButton(R.string.dialogue_file,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Same flow as the clipboard import, except the text comes
                                    // from readCustomTheme, and the success and failure messages
                                    // are file-specific.
                                    if (ThemeSettings.parseThemeString(ThemeSettings.readCustomTheme())) {
                                        ThemeSettings.savePreferences(getActivity());
                                        restartWithMessage(R.string.pref_custom_theme_tools_import_file_message);
                                    } else {
                                        ThemeSettings.makeSnackbar(getActivity()
                                                        .findViewById(R.id.activity_settings),
                                                R.string.pref_custom_theme_tools_import_file_failed_message, Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    builder.show();
                    // Returning true tells the preference framework that this click has been
                    // handled.
                    return true;
                }
            });

            Preference exportPref = getPreferenceScreen().findPreference("pref_custom_theme_tools_export");
            exportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeSettings.alertDialogStyle);
                    builder.setTitle(R.string.pref_custom_theme_tools_export_dialogue_title);
                    builder.setMessage(R.string.pref_custom_theme_tools_export_dialogue_message);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.dialogue_clipboard,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // ThemeSettings.toThemeString() gives the current theme as a
                                    // string. The same string is written to the clipboard here and
                                    // to a file by the neutral button.
                                    boolean copied = ((CustomThemeToolsActivity) getActivity())
                                            .copyToClipboard(ThemeSettings.toThemeString());
                                    if (copied) {
                                        Snackbar snackbar;
                                        // Background option 2 uses an image that the clipboard
                                        // string alone does not carry, so the image is also
                                        // written to a file and, once written, the user is told about it.
                                        if (ThemeSettings.backgroundOption == 2 && exportBackgroundImage()) {
                                            snackbar = ThemeSettings.makeSnackbar(
                                                    getActivity().findViewById(R.id.activity_settings),
                                                    R.string.pref_custom_theme_tools_export_clipboard_background_message, 0);
                                            snackbar.setAction(R.string.action_more, new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    showExportReminderDialog();
                                                }
                                            });
                                        } else {
                                            snackbar = ThemeSettings.makeSnackbar(
                                                    getActivity().findViewById(R.id.activity_settings),
                                                    R.string.pref_custom_theme_tools_export_clipboard_message, -1);
                                        }
                                        snackbar.show();
                                    } else {
                                        ThemeSettings.makeSnackbar(getActivity()
                                                        .findViewById(R.id.activity_settings),
                                                R.string.pref_custom_theme_tools_export_clipboard_failed_message, Snackbar.LENGTH_SHORT).show();
                                    }
                                }
                            });
                    builder.setNegativeButton(R.string.dialogue_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.setNeutralButton(R.string.dialogue_file,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    int messageRes;
                                    // The file export reports success only if both the theme
                                    // string and any needed image are saved.
                                    boolean saved = ThemeSettings.saveCustomTheme(ThemeSettings.toThemeString());
                                    if (saved) {
                                        // Options below 2 need no image. Option 2 needs the image
                                        // saved. Worked through: option 1 gives bgOk true and the
                                        // success message; option 2 with a failed image save gives
                                        // the failure message; any option above 2 fails both tests
                                        // and also gives the failure message.
                                        boolean bgOk = (ThemeSettings.backgroundOption < 2)
                                                || (ThemeSettings.backgroundOption == 2 && exportBackgroundImage());
                                        messageRes = bgOk
                                                ? R.string.pref_custom_theme_tools_export_file_message
                                                : R.string.pref_custom_theme_tools_export_file_failed_message;
                                    } else {
                                        messageRes = R.string.pref_custom_theme_tools_export_file_failed_message;
                                    }
                                    ThemeSettings.makeSnackbar(
                                            getActivity().findViewById(R.id.activity_settings),
                                            messageRes, Snackbar.LENGTH_SHORT).show();
                                }
                            });
                    builder.show();
                    return true;
                }
            });

            // Opens the preset list. Choosing a preset overwrites the current custom theme values
            // with that preset.
            Preference copyPref = getPreferenceScreen().findPreference("pref_custom_theme_tools_copy");
            copyPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    showCopyThemeDialog();
                    return false;
                }
            });

            Preference resetPref = getPreferenceScreen().findPreference("pref_custom_theme_tools_reset");
            resetPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeSettings.alertDialogStyle);
                    builder.setTitle(R.string.pref_custom_theme_tools_reset_dialogue_title);
                    builder.setMessage(R.string.pref_custom_theme_tools_reset_dialogue_message);
                    builder.setCancelable(true);
                    builder.setPositiveButton(R.string.dialogue_ok,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Defaults are restored in memory, then saved, then the screen
                                    // restarts so every view is themed from the reset values.
                                    ThemeSettings.resetToDefaults();
                                    ThemeSettings.savePreferences(getActivity());
                                    restartWithMessage(R.string.pref_custom_theme_tools_export_file_reset_message);
                                }
                            });
                    builder.setNegativeButton(R.string.dialogue_cancel,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                    builder.show();
                    return true;
                }
            });
        }
    }
}
