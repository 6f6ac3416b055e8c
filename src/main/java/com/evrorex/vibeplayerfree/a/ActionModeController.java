package com.evrorex.vibeplayerfree.a;

import android.app.Activity;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import java.util.ArrayList;

import unnamed.KeyboardUtils;
import unnamed.LocaleUtils;
import unnamed.ThemeSettings;
import unnamed.Track;

/**
 * The contextual bar of a track list's selection mode. The rows keep their selection on the
 * tracks themselves; the bar counts the selected tracks of the full list in its title, forwards
 * its menu clicks and ends when no track is selected any more.
 */
public class ActionModeController {

    public interface Callback {
        boolean onActionItemClicked(ActionMode actionMode, MenuItem item);

        void onDestroy();
    }

    private Context context;
    private ArrayList<Track> shownTracks;
    private ArrayList<Track> allTracks;
    private Callback callback;
    private ActionMode actionMode;

    public ActionModeController(Context context, ArrayList<Track> shownTracks, ArrayList<Track> allTracks, final int menuRes, Callback callback) {
        this.context = context;
        this.shownTracks = shownTracks;
        this.allTracks = allTracks;
        this.callback = callback;
        actionMode = ((AppCompatActivity) context).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(menuRes, menu);
                ThemeSettings.tintContextualIcons(menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                ThemeSettings.tintContextualActionBar(mode, false);
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return ActionModeController.this.callback != null
                        && ActionModeController.this.callback.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
                if (ActionModeController.this.callback != null) {
                    ActionModeController.this.callback.onDestroy();
                }
            }
        });
    }

    private int countSelected() {
        int count = 0;
        for (Track track : allTracks) {
            if (track.getSelected()) {
                count++;
            }
        }
        return count;
    }

    private void updateTitle() {
        if (actionMode == null) {
            return;
        }
        int count = countSelected();
        if (count == 0) {
            actionMode.finish();
        } else {
            actionMode.setTitle(LocaleUtils.formatInt(count));
        }
    }

    /**
     * Called after the row at this position of the shown list changed its selection.
     */
    public void toggleSelection(int position) {
        updateTitle();
    }

    /**
     * Marks the first count rows of the shown list selected.
     */
    public void selectFirst(int count) {
        for (int i = 0; i < count && i < shownTracks.size(); i++) {
            shownTracks.get(i).setSelected(true);
        }
        updateTitle();
    }

    public void setTracks(ArrayList<Track> tracks) {
        shownTracks = tracks;
    }

    /**
     * Called when the selection starts while the search field has the keyboard.
     */
    public void activate() {
        KeyboardUtils.hideKeyboard((Activity) context);
    }

    public void finish() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    public void release() {
        finish();
        callback = null;
        context = null;
        shownTracks = null;
        allTracks = null;
    }
}
