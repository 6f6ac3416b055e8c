/*
 * Folder-selection screen that hosts FolderSelectionFragment and guards leaving it. System Back
 * moves the fragment up one folder, while the toolbar Up button must be pressed twice within four
 * seconds to close the screen. An explanation dialog appears on each launch until the user
 * confirms it once, and the screen finishes itself whenever it stops.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.material.appbar.AppBarLayout;
import com.evrorex.vibeplayerfree.R;

import unnamed.AppState;
import unnamed.FolderSelectionFragment;
import unnamed.ThemeSettings;

public class FolderSelectionActivity extends AppCompatActivity {

    private Toolbar toolbar;


    /**
     * Set by the first Up press and cleared by resetRunnable after the delay. A second press while
     * it is true closes the screen.
     */
    private boolean confirmPending = false;
    private Handler handler;
    private Runnable resetRunnable;

    private void clearReferences() {
        try {
            toolbar = null;
            handler = null;
            resetRunnable = null;
        } catch (Exception e) {
        }
    }

    private void handleBackPress() {
        if (!confirmPending) {
            confirmPending = true;
            Toast.makeText(this, R.string.folder_selection_leave_confirm_message, Toast.LENGTH_SHORT).show();

            // Removes any earlier pending reset before the handler is replaced, so only the newest
            // timer can clear the flag.
            if (handler != null && resetRunnable != null) {
                handler.removeCallbacks(resetRunnable);
            }
            resetRunnable = null;
            handler = null;

            handler = new Handler();
            resetRunnable = new Runnable() {
                @Override
                public void run() {
                    confirmPending = false;
                }
            };
            // Example: Up at 0 s shows the toast and Up at 2 s finishes. Up at 5 s instead finds
            // the flag cleared at 4 s and shows the toast again.
            handler.postDelayed(resetRunnable, 4000);
        } else {
            finish();
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        handleBackPress();
        return true;
    }

    @Override
    public void onBackPressed() {
        FolderSelectionFragment fragment = (FolderSelectionFragment)
                getSupportFragmentManager().findFragmentById(R.id.fragment_folder_selection);
        // Back is handed to the fragment's goUp instead of the default handling.
        fragment.goUp();
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void showFirstRunDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.dialogue_folder_selection_title);
        builder.setMessage(R.string.dialogue_folder_selection_message);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialogue_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(FolderSelectionActivity.this);
                SharedPreferences.Editor editorSp = sp.edit();
                // Writing false here stops onCreate, whose default for this key is true, from
                // showing the dialog on later launches.
                editorSp.putBoolean("pref_directory_filtering_startup_message_enabled", false);
                editorSp.apply();
            }
        });
        builder.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppState.playerService == null) {
            AppState.restartApp(this);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // The fragment is added to the same container that onBackPressed looks it up by, so the
        // cast there relies on this type.
        transaction.replace(R.id.fragment_folder_selection, new FolderSelectionFragment());
        transaction.commit();
        setContentView(R.layout.activity_folder_selection);
        setupToolbar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_directory_filtering_startup_message_enabled", true)) {
            showFirstRunDialog();
        }
        ThemeSettings.applyThemeToAll(getResources(), getWindow(), findViewById(R.id.appbarlayout),
                toolbar, null, null, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        clearReferences();
        finish();
    }

    @Override
    protected void onStop() {
        // Finishing on every stop means the screen is never kept in the background. Leaving it
        // always ends it, and onDestroy then clears the references.
        finish();
        super.onStop();
    }
}
