/*
 * Runs the first-run onboarding slides and records that the user has finished them. The "t" intent
 * extra, which defaults to true, decides whether the vibration slide is included, so the screen
 * has two or three slides. onPageChanged tracks the current page so onBackPressed can block
 * leaving until the last slide is reached. The finish button and a back press on the last slide
 * both write the same preference flags and the current version code before closing.
 */
package com.evrorex.vibeplayerfree.ui;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;
import com.google.android.material.snackbar.Snackbar;

import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppState;
import unnamed.OnboarderActivity;
import unnamed.OnboarderPage;
import unnamed.OnboarderPageListener;
import unnamed.ThemeSettings;

public class FirstRunActivity extends OnboarderActivity implements OnboarderPageListener {
    /**
     * Updated by onPageChanged and compared with slideCount - 1 in onBackPressed.
     */
    private int currentSlide = 0;
    /**
     * Set by buildSlides to 2 or 3, and must be set before any back press is checked.
     */
    private int slideCount;

    private void markFirstRunDone() {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // Both flags are applied together in one editor commit, so a later launch sees them set as
        // a pair.
        edit.putBoolean("vibereminder1.0", true);
        edit.putBoolean("pref_theme_update", false);
        edit.apply();
    }

    /**
     * With vibration available the slides are 1, 2 and 3. Without it, slide 1 uses its
     * no-vibration texts and slide 2 is dropped. Example: false gives two pages and slideCount 2.
     */
    private List<OnboarderPage> buildSlides(boolean vibrationAvailable) {
        List<OnboarderPage> res = new ArrayList<>();
        OnboarderPage.Builder d1 = new OnboarderPage.Builder();
        d1.setTitle(getString(vibrationAvailable ? R.string.first_run_slide_1_title : R.string.first_run_slide_1_no_vibration_title));
        d1.setDescription(getString(vibrationAvailable ? R.string.first_run_slide_1_text : R.string.first_run_slide_1_no_vibration_text));
        d1.setImageResource(R.drawable.vibration_guide_1);
        d1.setBackgroundColor(R.color.colorPrimary);
        d1.setTitleColor(R.color.colorPrimaryText);
        d1.setDescriptionColor(R.color.colorPrimaryText);
        d1.setMultiline(true);
        res.add(d1.build());
        if (vibrationAvailable) {
            OnboarderPage.Builder d2 = new OnboarderPage.Builder();
            d2.setTitle(getString(R.string.first_run_slide_2_title));
            d2.setDescription(getString(R.string.first_run_slide_2_text));
            d2.setImageResource(R.drawable.vibration_guide_2);
            d2.setBackgroundColor(R.color.colorPrimary);
            d2.setTitleColor(R.color.colorPrimaryText);
            d2.setDescriptionColor(R.color.colorPrimaryText);
            d2.setMultiline(true);
            res.add(d2.build());
        }
        OnboarderPage.Builder d3 = new OnboarderPage.Builder();
        d3.setTitle(getString(R.string.first_run_slide_3_title));
        d3.setDescription(getString(R.string.first_run_slide_3_text));
        d3.setImageResource(R.drawable.customization);
        d3.setBackgroundColor(R.color.colorPrimary);
        d3.setTitleColor(R.color.colorPrimaryText);
        d3.setDescriptionColor(R.color.colorPrimaryText);
        d3.setMultiline(true);
        res.add(d3.build());
        slideCount = res.size();
        return res;
    }

    private void saveChangelogVersion() {
        // Stores AppState.versionCode under pref_changelog_version_code.
        int code = AppState.versionCode;
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
        edit.putInt("pref_changelog_version_code", code);
        edit.apply();
    }

    @Override
    public void onFinish() {
        markFirstRunDone();
        saveChangelogVersion();
        finish();
    }

    @Override
    public void onPageChanged(int pos) {
        currentSlide = pos;
    }

    public void onBackPressed() {
        // Leaving is only allowed from the last slide
        if (currentSlide == slideCount - 1) {
            markFirstRunDone();
            saveChangelogVersion();
            finish();
        } else {
            ThemeSettings.makeSnackbar(findViewById(R.id.cl_onboarder), R.string.slides_no_back, Snackbar.LENGTH_SHORT).show();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the "t" extra is absent, the value is true, so all three slides are built.
        boolean vibrationAvailable = getIntent().getBooleanExtra("t", true);
        // With skip hidden, the only exits are the finish button and back on the last slide.
        hideSkipButton();
        setFinishText(R.string.dialogue_got_it);
        setPageListener(this);
        setPages(buildSlides(vibrationAvailable));
        ThemeSettings.applyDefaultWindowStyle(getWindow());
    }
}
