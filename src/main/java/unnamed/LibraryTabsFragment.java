/*
 * Shows a dialog where the user checks and drag-reorders library tabs, stored as one
 * pipe-separated string in the default shared preferences. onCreate must run first: it fills the
 * tabs list from preferences, wraps that same list in the adapter and builds the recycler view
 * that onCreateDialog then puts into the dialog. Drag moves and reset both change that shared list
 * in place and notify the adapter. Only the OK button writes the checked names back, in list
 * order, and then shows the restart prompt.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class LibraryTabsFragment extends DialogFragment {

    /**
     * Shared by reference with the adapter, so its order is both what the user sees and the order
     * that gets saved.
     */
    private ArrayList<TabItem> tabs = new ArrayList<>();
    private RecyclerView recyclerView;
    private TabAdapter adapter;
    /**
     * Serves as the default preference value, the fallback written when nothing is checked, and
     * the fixed order for tabs not yet selected.
     */
    private String defaultTabNames = "Tracks|Albums|Authors|Genres|Folders|Playlists|Videos";

    private void releaseViews() {
        try {
            adapter = null;
            tabs = null;
            recyclerView = null;
            defaultTabNames = null;
        } catch (Exception ignored) {
        }
    }

    private void setupRecyclerView() {
        recyclerView = new RecyclerView(getContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setHasFixedSize(true);

        // Moves one item by swapping neighbours step by step, so the other items keep their order;
        // moving from 1 to 3 swaps (1,2) then (2,3), putting the item at 3 and shifting the two
        // items it passed up by one.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new TabTouchCallback() {
            @Override
            public void onMove(int fromPosition, int toPosition) {
                if (fromPosition < toPosition) {
                    for (int i = fromPosition; i < toPosition; i++) Collections.swap(tabs, i, i+1);
                } else {
                    for (int i = fromPosition; i > toPosition; i--) Collections.swap(tabs, i, i-1);
                }
                adapter.notifyItemMoved(fromPosition, toPosition);
            }

            @Override
            public void onSwiped(int position) {
            }
        });
        // The adapter must already exist here, which is why onCreate builds it before calling this
        // method.
        adapter.setItemTouchHelper(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void setupResetButton() {
        AlertDialog dlg = (AlertDialog) getDialog();
        if (dlg != null) {
            // The neutral button only exists once the dialog is shown, so this runs from onResume
            // rather than when the dialog is built.
            Button resetBtn = dlg.getButton(AlertDialog.BUTTON_NEUTRAL);
            resetBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetTabs();
                }
            });
        }
    }

    /**
     * Loads the selected tabs from preferences first, in their saved order,
     * then appends the remaining default tabs as unselected.
     */
    private void loadTabs() {
        ArrayList<String> defaultTabs = new ArrayList<>(Arrays.asList(defaultTabNames.split("\\|")));
        HashSet<String> selectedHash = new HashSet<>();

        Map<String, Integer> resourceIds = new HashMap<>();
        resourceIds.put("Tracks", R.string.tracks_tab_name);
        resourceIds.put("Albums", R.string.albums_tab_name);
        resourceIds.put("Authors", R.string.authors_tab_name);
        resourceIds.put("Genres", R.string.genres_tab_name);
        resourceIds.put("Folders", R.string.folders_tab_name);
        resourceIds.put("Playlists", R.string.playlists_tab_name);
        resourceIds.put("Videos", R.string.videos_tab_name);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // With no saved value, every default tab starts out checked.
        String selected = sharedPref.getString("pref_library_tabs_selected", defaultTabNames);

        if (selected != null) {
            // The pipe is escaped because split takes a regular expression.
            ArrayList<String> selectedTabs = new ArrayList<>(Arrays.asList(selected.split("\\|")));

            if (selectedTabs.size() > 0) {
                for (String tabName : selectedTabs) {
                    selectedHash.add(tabName);

                    // The map turns the stored internal name into the displayed label.
                    TabItem tabItem = new TabItem(tabName, getString(resourceIds.get(tabName)));

                    tabItem.setChecked(true);
                    tabs.add(tabItem);
                }
            }
        }

        // For example, a saved value of Albums|Tracks gives Albums and Tracks checked first, then
        // Authors, Genres, Folders, Playlists and Videos unchecked.
        for (String tabName : defaultTabs) {
            if (!selectedHash.contains(tabName)) tabs.add(new TabItem(tabName, getString(resourceIds.get(tabName))));
        }
    }

    /**
     * Restores every default tab, checked and in default order, but only in the list; nothing is
     * stored until OK is pressed.
     */
    private void resetTabs() {
        // The list is cleared in place rather than replaced, because the adapter keeps a reference
        // to it.
        tabs.clear();

        ArrayList<String> defaultTabs = new ArrayList<>(Arrays.asList(defaultTabNames.split("\\|")));
        Map<String, Integer> resourceIds = new HashMap<>();
        resourceIds.put("Tracks", R.string.tracks_tab_name);
        resourceIds.put("Albums", R.string.albums_tab_name);
        resourceIds.put("Authors", R.string.authors_tab_name);
        resourceIds.put("Genres", R.string.genres_tab_name);
        resourceIds.put("Folders", R.string.folders_tab_name);
        resourceIds.put("Playlists", R.string.playlists_tab_name);
        resourceIds.put("Videos", R.string.videos_tab_name);

        for (String tabName : defaultTabs) {
            TabItem tabItem = new TabItem(tabName, getString(resourceIds.get(tabName)));
            tabItem.setChecked(true);
            tabs.add(tabItem);
        }
        adapter.notifyDataSetChanged();
    }

    private void saveTabs() {
        ArrayList<String> selected = new ArrayList<>();
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

        // Only checked items are kept, in their current displayed order.
        for (TabItem item : tabs) if (item.isChecked()) selected.add(item.getName());

        // Saving an empty selection would leave no tabs, so when nothing is checked the full
        // default list is stored instead.
        editor.putString("pref_library_tabs_selected", selected.size() > 0 ? TextUtils.join("|", selected) : defaultTabNames);
        editor.apply();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupResetButton();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadTabs();
        // Built after loadTabs so the adapter starts with the loaded items.
        adapter = new TabAdapter(tabs);
        adapter.notifyDataSetChanged();
        setupRecyclerView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.pref_tabs_selection_title);
        // The recycler view is created in onCreate, so it exists by the time the dialog is built.
        builder.setView(recyclerView);
        builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                saveTabs();
                // Saved tabs are written before the restart prompt appears.
                MediaActionDialogs.showRestartDialog(getActivity());
            }
        });
        // Cancel only lets the dialog close, so drags and checks made in it are discarded.
        builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        // The real reset handler is attached in onResume so the dialog stays open on reset
        builder.setNeutralButton(R.string.dialogue_reset, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        return builder.create();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // After this, tabs, adapter and defaultTabNames are null. No method below may run again
        // until onCreate rebuilds them.
        releaseViews();
    }
}
