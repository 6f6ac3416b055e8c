/*
 * Tests the first-run onboarding that MainActivity opens on the app's first start. Without a
 * vibrator it has two pages, with one it has three, and the finish button appears only on the last
 * page. Finishing, or pressing back on the last page, sets vibereminder1.0 in the default shared
 * preferences; pressing back on an earlier page leaves the screen open and the flag unset. After
 * finishing, the changelog and theme update flags are also set, and a second start in the same
 * test no longer opens the onboarding. Each test first resets AppState and runs AppHost.start, as
 * a fresh process would.
 */
package com.evrorex.vibeplayerfree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.view.View;

import androidx.preference.PreferenceManager;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.run.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import unnamed.AppState;

/** Issue 7: the first-run onboarding, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
    /**
     * One application object serves the whole test; its shadow records the starts that startApp
     * reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Robolectric keeps static fields between tests: each test starts as a fresh process would. */
    @Before
    public void freshProcess() {
        AppState.resetState();
        // The database field is set to null together with the state reset, as in a new process.
        AppState.database = null;
        AppHost.start(new File("stubs/media"));
    }

    private void setHasVibrator(boolean hasVibrator) {
        // Called before startApp in each test, because the onboarding's page count follows this
        // value.
        shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).setHasVibrator(hasVibrator);
    }

    /** Starts the app and returns the onboarding that it opens, or null. */
    private FirstRunActivity startApp() {
        // Robolectric records the onboarding start instead of launching it. The loop drains the
        // recorded intents, discards those for other activities, and builds the first
        // FirstRunActivity from its own intent. It returns null once all recorded starts are
        // checked, as on a later start.
        Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent().getClassName().equals(FirstRunActivity.class.getName())) {
                FirstRunActivity onboarding = Robolectric.buildActivity(FirstRunActivity.class, intent).setup().get();
                ShadowLooper.idleMainLooper();
                return onboarding;
            }
        }
        return null;
    }

    private static ViewPager pager(FirstRunActivity onboarding) {
        return onboarding.findViewById(R.id.viewpager_onboarder);
    }

    private static void click(FirstRunActivity onboarding, int id) {
        onboarding.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withoutVibratorTwoPagesAndFinishKeepsItFromShowingAgain() {
        setHasVibrator(false);
        FirstRunActivity onboarding = startApp();
        assertNotNull("onboarding not shown on the first start", onboarding);
        // No vibrator gives two pages, and the finish button stays hidden on the first one.
        assertEquals(2, pager(onboarding).getAdapter().getCount());
        assertEquals(View.GONE, onboarding.findViewById(R.id.button_finish).getVisibility());

        // Next moves to index 1, the last of two pages, where finish becomes visible.
        click(onboarding, R.id.button_next);
        assertEquals(1, pager(onboarding).getCurrentItem());
        assertEquals(View.VISIBLE, onboarding.findViewById(R.id.button_finish).getVisibility());
        click(onboarding, R.id.button_finish);
        assertTrue(onboarding.isFinishing());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Finishing writes vibereminder1.0 = true, pref_theme_update = false and the current
        // AppState.versionCode as the changelog version.
        assertTrue(prefs.getBoolean("vibereminder1.0", false));
        assertFalse(prefs.getBoolean("pref_theme_update", true));
        assertEquals(AppState.versionCode, prefs.getInt("pref_changelog_version_code", 0));
        // The preferences survive into this second start, so MainActivity opens no onboarding and
        // startApp returns null.
        assertNull("onboarding shown again", startApp());
    }

    @Test
    public void withVibratorThreePagesAndBackLeavesOnlyFromTheLast() {
        setHasVibrator(true);
        FirstRunActivity onboarding = startApp();
        assertEquals(3, pager(onboarding).getAdapter().getCount());

        // Back on page 0 of 3 neither finishes the screen nor writes the flag.
        onboarding.onBackPressed();
        assertFalse(onboarding.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("vibereminder1.0", false));

        click(onboarding, R.id.button_next);
        click(onboarding, R.id.button_next);
        // Two next clicks reach index 2, the last page, where back finishes the onboarding and
        // writes the flag, just as finish does.
        onboarding.onBackPressed();
        assertTrue(onboarding.isFinishing());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("vibereminder1.0", false));
    }
}
