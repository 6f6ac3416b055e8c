/*
 * Starts the app on the sample Tones folder, builds MainActivity, and checks that its
 * TrackListFragment page lists two tracks with two different titles. The AppState statics are
 * reset first so the test cannot inherit library or sort state from an earlier test.
 */
package com.evrorex.vibeplayerfree.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.run.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import unnamed.AppState;
import unnamed.TrackListFragment;

/** Issue 2: the start lands on the main screen, whose Tracks tab lists the stand-in's tracks. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Robolectric keeps static fields between tests: each test starts as a fresh process would. */
    @Before
    public void freshProcess() {
        AppState.resetState();
        AppState.database = null;
        AppState.trackSortOrder = "track_name_asc";
        AppState.noDuplicatesInPlaylists = false;
    }

    @Test
    public void startListsBothTracksOfTheStandInInTheTracksTab() {
        // this sample folder holds two tracks
        AppHost.start(new File("stubs/media/Music/Tones"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets the work posted during setup run before the fragments are
        // inspected.
        ShadowLooper.idleMainLooper();

        // The Tracks tab is found by fragment type among the activity's fragments. If no such page
        // exists, list stays null and the measure call fails.
        RecyclerView list = null;
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof TrackListFragment) list = page.getView().findViewById(R.id.recyclerview);
        }
        // A fixed 480 by 800 layout pass makes the RecyclerView create its row views, which
        // getChildCount reads below.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // Collects the shown main texts in a set, so two rows with the same title would count once
        // and fail the second assertion.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.textview_details_main_text)).getText().toString());
        }
        // The adapter count checks the data, while the title set checks what the rows actually
        // display.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, titles.size());
    }
}
