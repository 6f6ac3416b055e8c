/*
 * Starts an AppCompat contextual action mode for multi-selecting images and passes its menu clicks
 * and its closing on to a listener. toggleSelection recounts the selected images over the full
 * list after each change, then titles the bar with the count or finishes it at zero. Closing
 * clears every selection and drops the mode, after which toggleSelection and finish do nothing.
 */
package unnamed;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;

/**
 * Contextual action bar of the image multi-selection. The adapter flips Image.isSelected on each
 * tap; this bar shows how many images are selected, ends itself when none is left, and clears
 * every selection when it closes.
 */
public class ImageActionMode {

    public interface ActionModeListener {
        boolean onActionItemClicked(ActionMode actionMode, MenuItem item);

        void onDestroyActionMode();
    }

    private ArrayList<Image> items;
    private ArrayList<Image> allItems;
    private ActionModeListener listener;
    private ActionMode actionMode;

    public ImageActionMode(Context context, ArrayList<Image> items, ArrayList<Image> allItems, ActionModeListener listener) {
        this.items = items;
        this.allItems = allItems;
        this.listener = listener;
        // The context must be an AppCompatActivity; otherwise the cast throws.
        actionMode = ((AppCompatActivity) context).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.menu_cab_image, menu);
                ThemeSettings.tintContextualActionBar(mode, false);
                ThemeSettings.tintContextualIcons(menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // False tells the framework the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return ImageActionMode.this.listener.onActionItemClicked(mode, item);
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Selections are cleared over allItems, not over the possibly filtered items list.
                for (Image image : ImageActionMode.this.allItems) image.setSelected(false);
                actionMode = null;
                if (ImageActionMode.this.listener != null) ImageActionMode.this.listener.onDestroyActionMode();
            }
        });
    }

    /**
     * Called after the image at position (in the shown list) was selected or deselected.
     */
    public void toggleSelection(int position) {
        int count = 0;
        // Counts across allItems, so selections hidden by a filter still count; for example, two
        // selected images give the title 2.
        for (Image image : allItems) if (image.isSelected()) count++;
        if (actionMode == null) return;
        if (count == 0) actionMode.finish();
        else actionMode.setTitle(LocaleUtils.formatInt(count));
    }

    public void setItems(ArrayList<Image> items) {
        this.items = items;
    }

    public void finish() {
        if (actionMode != null) actionMode.finish();
    }

    public void destroy() {
        // The listener is dropped before finishing, so the closing callback does not reach it.
        listener = null;
        finish();
        items = null;
    }
}
