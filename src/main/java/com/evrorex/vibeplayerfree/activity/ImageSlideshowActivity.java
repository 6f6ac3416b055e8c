/*
 * Plays one album's images as an automatic slideshow in immersive full screen. It rebuilds the
 * same filtered and sorted list from AppState.library that the fullscreen viewer uses. Swiping is
 * locked, so a Handler runnable is the only thing that moves the pager. Pressing back returns the
 * shown position to the caller as the result extra "current_position".
 */
package com.evrorex.vibeplayerfree.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;

import com.evrorex.vibeplayerfree.a.LockableViewPager;

import unnamed.AppState;
import unnamed.Image;
import unnamed.SlideshowPagerAdapter;

public class ImageSlideshowActivity extends AppCompatActivity {
    private Handler handler;
    private Runnable advanceRunnable;

    private LockableViewPager pager;
    private SlideshowPagerAdapter adapter;
    private ArrayList<Image> images;

    /**
     * Index of the next page to show. It starts at the intent's position and is advanced by the
     * runnable.
     */
    private int currentIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppState.playerService == null) AppState.restartApp(this);
        Intent startIntent = getIntent();
        String albumId = startIntent.getStringExtra("album_id");
        currentIndex = startIntent.getIntExtra("position", 0);
        String filter = startIntent.getStringExtra("filter");
        images = filter != null ? filterImages(filter, AppState.library.getImagesInBucket(albumId)) : AppState.library.getImagesInBucket(albumId);
        AppState.library.sortImagesByKey(images, AppState.imageDateSortOrder);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_slideshow);
        pager = findViewById(R.id.viewPager);
        adapter = new SlideshowPagerAdapter(this, images);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);
        // Locking the pager stops manual swipes from fighting the timed advance.
        pager.setLocked(Boolean.TRUE);
        hideSystemUi();
        startAutoAdvance();
    }

    @Override
    public void onBackPressed() {
        // Delivers the current position before closing, so the caller's pager can return to the
        // same image.
        finishWithResult();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        finish();
    }

    private ArrayList<Image> filterImages(String filter, ArrayList<Image> list) {
        ArrayList<Image> filteredList = new ArrayList<>();
        String search = filter.toLowerCase();
        for (Image image : list) if (image.getTitle().toLowerCase().contains(search)) filteredList.add(image);
        return filteredList;
    }

    private void releaseResources() {
        try {
            // The pending advance is removed before the fields are nulled, so it cannot run
            // against null references.
            if (handler != null) handler.removeCallbacks(advanceRunnable);
            handler = null;
            advanceRunnable = null;
            pager = null;
            adapter = null;
            images = null;
        } catch (Exception e) {
        }
    }

    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT < 19)
            getWindow().getDecorView().setSystemUiVisibility(8);
        else
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    private void showSystemUi() {
        if (Build.VERSION.SDK_INT < 19) getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        else
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    // Advances to the next image every 4 seconds, wrapping around at the end
    private void startAutoAdvance() {
        handler = new Handler();
        advanceRunnable = new Runnable() {
            @Override
            public void run() {
                // Shows the index, then advances it, wrapping back to 0 at the end. With 5 images,
                // currentIndex becomes 5 after image 4 is shown and is reset to 0 on the next
                // tick.
                if (currentIndex == images.size()) currentIndex = 0;
                pager.setCurrentItem(currentIndex++, false);
                handler.postDelayed(advanceRunnable, 4000);
            }
        };
        // The first tick after 100 ms shows the start image; every later tick waits 4000 ms.
        handler.postDelayed(advanceRunnable, 100);
    }

    public void finishWithResult() {
        Intent returnIntent = new Intent();
        returnIntent.putExtra("current_position", adapter.getCurrentPosition());
        // Result code 1 carries the adapter's position; the caller reads it under request code 1.
        setResult(1, returnIntent);
        finish();
        // Restores the system bars hidden by hideSystemUi before the caller reappears.
        showSystemUi();
    }
}
