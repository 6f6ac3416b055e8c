/*
 * Shows license text from LicenseFragment in a themed activity. The toolbar's Up arrow closes the
 * screen, and the close menu item opens the main screen.
 */
package com.evrorex.vibeplayerfree.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.evrorex.vibeplayerfree.R;

import unnamed.AppState;
import unnamed.LicenseFragment;
import unnamed.ThemeSettings;

public class LicenseActivity extends AppCompatActivity {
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
        // The transaction is committed before setContentView, but commit only schedules the
        // change, so the fragment_license container exists from activity_license by the time the
        // fragment is added.
        FragmentTransaction fm = getSupportFragmentManager().beginTransaction();
        fm.replace(R.id.fragment_license, new LicenseFragment());
        fm.commit();
        setContentView(R.layout.activity_license);
        setupToolbar();
        // Runs after setupToolbar because the toolbar it themes is the one found there.
        ThemeSettings.applyThemeToAll(getResources(), getWindow(), null, toolbar, null, null, null);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_settings, menu);
        ThemeSettings.tintToolbarIcons(menu);
        return true;
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the toolbar reference once the activity is destroyed.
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
}
