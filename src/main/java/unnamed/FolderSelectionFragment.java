/*
 * Lets the user choose folders from the music library, shown one tree level at a time, and stores
 * the choice as an include or exclude filter. onCreate builds a PathTree from the library's sorted
 * paths and loads any saved selection into it. It then creates the adapter, so onCreateView can
 * attach that adapter and set the title from the loaded count. Navigation replaces currentFolder
 * and currentFolders together, and the click handler indexes currentFolders by adapter position.
 * The click handler also keeps selectedCount and selectedPaths in step. Only the confirm action or
 * the missing-folder dialog writes the selection back, and onDestroy nulls every field.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.EmptyViewRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Picks folders from the library tree. The selection is saved under one of two preference keys,
 * chosen by AppState.folderFilterIncludes, as paths joined by "|".
 */
public class FolderSelectionFragment extends Fragment {
    private ImageButton backButton;
    /**
     * Set once in onCreate; loading and saving both use it, so the include list and the exclude
     * list never overwrite each other.
     */
    private String prefKey;
    private Handler handler;
    /**
     * Posted two seconds after the first back press to clear exitPending; it is kept so a later
     * first press can cancel it.
     */
    private Runnable backPressRunnable;
    private TextView pathText;
    /**
     * Node whose children are listed; starts at the tree root, moves down on a row tap and up
     * through goUp.
     */
    private PathNode currentFolder;
    private PathTree folderTree;
    /**
     * Tree paths without the display slash, in selection order; joined with "|" when saved.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Saved selections that no longer exist in the library; the dialog's clean button removes
     * exactly these from selectedPaths.
     */
    private ArrayList<String> missingPaths = new ArrayList<>();
    private ArrayList<PathNode> currentFolders = new ArrayList<>();
    /**
     * Counted separately from selectedPaths.size(); the load sets it to the number of split
     * entries, and each selection tap moves it by one.
     */
    private int selectedCount = 0;
    /**
     * True between a first back press at the tree root and the timed reset, during which a second
     * press leaves.
     */
    private boolean exitPending = false;
    private ActionBar actionBar;
    private EmptyViewRecyclerView recyclerView;
    private FolderTreeAdapter folderAdapter;

    public FolderSelectionFragment() {
    }

    private void clearSelection() {
        // Paths with no node in the tree are skipped, but selectedPaths is emptied in full
        // afterwards. Nothing is saved until the confirm action runs.
        selectedCount = 0;
        for (String path : selectedPaths) {
            PathNode node = folderTree.findPath(path);
            if (node != null) {
                node.setSelected(false);
            }
        }
        selectedPaths.clear();
        folderAdapter.notifyDataChanged();
        // Sets the empty-selection title directly, the same text updateTitle shows when the count
        // is below one.
        actionBar.setTitle(R.string.select_folders);
    }

    private void refreshFolders() {
        // Must run after every change to currentFolder so that adapter positions and
        // currentFolders refer to the same list; the click handler relies on that.
        currentFolders = currentFolder.getChildren();
        // Tree paths lost their first character in buildFolderTree, so "/" is put back for
        // display.
        String selectedPath = "/" + currentFolder.getPath();
        pathText.setText(selectedPath);
        folderAdapter.setItems(currentFolders);
        folderAdapter.notifyDataChanged();
    }

    private void releaseViews() {
        // After this runs, any later goUp or click that reaches these fields throws; goUp swallows
        // that.
        try {
            backButton = null;
            handler = null;
            backPressRunnable = null;
            currentFolder = null;
            pathText = null;
            selectedPaths = null;
            missingPaths = null;
            actionBar = null;
            folderTree = null;
            currentFolders = null;
            recyclerView = null;
            folderAdapter = null;
        } catch (Exception e) {
        }
    }

    private void initHeader(View view) {
        // Reads currentFolder, so onCreate must already have set it from the tree root.
        String selectedPath = "/" + currentFolder.getPath();
        pathText = (TextView) view.findViewById(R.id.textview_folder_selection);
        pathText.setText(selectedPath);
        backButton = (ImageButton) view.findViewById(R.id.imagebutton_folder_selection_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The header button takes the same path as a back press: up one level, or an exit
                // confirmation at the root.
                goUp();
            }
        });
    }

    // A second press within two seconds leaves the screen.
    private void handleBackPress() {
        // The first press only arms exitPending and shows a toast. Any reset still pending is
        // cancelled and a fresh one is posted, so the two-second window always counts from the
        // latest arming. Leaving this way finishes the activity without saving.
        if (!this.exitPending) {
            this.exitPending = true;
            Toast.makeText(getActivity(), R.string.folder_selection_leave_confirm_message, Toast.LENGTH_SHORT).show();
            if (this.handler != null && this.backPressRunnable != null) {
                this.handler.removeCallbacks(this.backPressRunnable);
            }
            this.handler = new Handler();
            this.backPressRunnable = new Runnable() {
                @Override
                public void run() {
                    FolderSelectionFragment.this.exitPending = false;
                }
            };
            this.handler.postDelayed(this.backPressRunnable, 2000L);
        } else {
            getActivity().finish();
        }
    }

    private void initRecyclerView(View view) {
        // Uses folderAdapter, which onCreate creates; onCreateView therefore depends on onCreate
        // having run first.
        recyclerView = (EmptyViewRecyclerView) view.findViewById(R.id.recyclerview_folder_selection);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setEmptyView(view.findViewById(R.id.recyclerview_empty));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(folderAdapter);
    }

    private boolean loadSelectedFromPrefs() {
        boolean shouldShowMissingMessages = false;
        // A missing key yields null and leaves the selection empty.
        String paths = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(prefKey, null);
        if (paths != null) {
            // The pipe is escaped because split takes a regex; "Music|Music/Rock" gives two paths,
            // "Music" and "Music/Rock".
            ArrayList<String> values = new ArrayList<>(Arrays.asList(paths.split("\\|")));
            if (values.size() > 0) {
                selectedCount = values.size();
                selectedPaths = values;
                // selectedPaths is replaced by the loaded list, so the stored order is kept.
                for (String selectedPath : selectedPaths) {
                    PathNode node = folderTree.findPath(selectedPath);
                    if (node == null) {
                        // A saved path that is absent from the library is added as a node and
                        // flagged missing, so it still appears and can be unselected.
                        folderTree.addPath(selectedPath);
                        node = folderTree.findPath(selectedPath);
                        node.setMissing(true);
                        missingPaths.add(selectedPath);
                        shouldShowMissingMessages = true;
                    }
                    node.setSelected(true);
                }
            }
        }
        // True when at least one saved path was missing; onCreate uses this to decide whether to
        // offer the dialog.
        return shouldShowMissingMessages;
    }

    private PathNode buildFolderTree() {
        folderTree = new PathTree();
        for (String path : AppState.library.getSortedPaths()) {
            // Drops the first character of each library path, for example "/Music/Rock" becomes
            // "Music/Rock"; selections are stored in this form.
            folderTree.addPath(path.substring(1));
        }
        return folderTree.getRoot();
    }

    private void saveSelection() {
        String result = null;
        // An empty selection is stored as null; SharedPreferences treats a null string as removing
        // the key, so the next load sees no saved paths.
        if (selectedPaths.size() > 0) {
            result = TextUtils.join("|", selectedPaths);
        }
        // The in-memory filter and the stored preference are updated together, so the choice
        // applies without reloading preferences.
        if (AppState.folderFilterIncludes) {
            AppState.includedFolders = result;
        } else {
            AppState.excludedFolders = result;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(prefKey, result);
        editor.apply();
    }

    private void selectFolder(int pos) {
        // pos must index the current currentFolders list; refreshFolders has to follow, or the
        // list keeps showing the old level.
        currentFolder = currentFolders.get(pos);
    }

    private void updateTitle() {
        if (actionBar != null) {
            // Picks the singular string for exactly one folder and the plural one for two or more,
            // with the count formatted by LocaleUtils.
            if (selectedCount < 1) {
                actionBar.setTitle(R.string.select_folders);
            } else if (selectedCount == 1) {
                actionBar.setTitle(LocaleUtils.formatInt(selectedCount) + " " + getString(R.string.folder_selected));
            } else {
                actionBar.setTitle(LocaleUtils.formatInt(selectedCount) + " " + getString(R.string.folders_selected));
            }
        }
    }

    private void showMissingFoldersDialog() {
        // Shown from onCreate only when missing paths were found and the user has not turned these
        // messages off.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.dialogue_folder_selection_missing_title);
        builder.setMessage(R.string.dialogue_folder_selection_missing_message);
        // Not cancelable, so the user has to choose clean, skip or hide.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.dialogue_clean, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Clean drops the missing paths, saves the result and leaves at once with
                // RESULT_OK.
                selectedPaths.removeAll(missingPaths);
                saveSelection();
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });
        builder.setNegativeButton(R.string.dialogue_skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNeutralButton(R.string.dialogue_hide_messages, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = prefs.edit();
                // Hiding sets the flag that onCreate reads, so later visits skip the dialog; the
                // current selection is left untouched.
                editor.putBoolean("pref_directory_filtering_missing_messages_enabled", false);
                editor.apply();
            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_clear) {
            // Clearing is not saved; only confirm writes the selection, so leaving after a clear
            // keeps the old saved value.
            clearSelection();
            ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.fragment_folder_selection), R.string.folder_selection_cleared, Snackbar.LENGTH_LONG).show();
            return true;
        } else if (id != R.id.action_confirm) {
            return super.onOptionsItemSelected(item);
        } else {
            // Confirm saves under prefKey and into AppState, then returns RESULT_OK to the caller.
            saveSelection();
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
            return true;
        }
    }

    public void goUp() {
        try {
            // Only the root has no parent, so at the top level going up becomes the exit
            // confirmation instead.
            PathNode parent = currentFolder.getParent();
            if (parent == null) {
                handleBackPress();
            } else {
                currentFolder = parent;
                refreshFolders();
            }
        } catch (Throwable throwable) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before loadSelectedFromPrefs, which reads this key.
        prefKey = AppState.folderFilterIncludes ? "pref_directory_filtering_included" : "pref_directory_filtering_excluded";
        // The tree has to exist before the saved selection is loaded, because loading looks up and
        // adds nodes.
        PathNode root = buildFolderTree();
        currentFolder = root;
        if (currentFolder != null) {
            currentFolders = currentFolder.getChildren();
        }
        if (loadSelectedFromPrefs()) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            if (prefs.getBoolean("pref_directory_filtering_missing_messages_enabled", true)) {
                showMissingFoldersDialog();
            }
        }
        // Created after loading, so the nodes already carry their selected and missing flags when
        // first shown.
        folderAdapter = new FolderTreeAdapter(currentFolders);
        folderAdapter.notifyDataChanged();
        folderAdapter.setOnItemClickListener(new FolderTreeAdapter.OnFolderClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                switch (v.getId()) {
                    // Tapping the row body opens that folder as the new level.
                    case R.id.linearlayout_root:
                        selectFolder(position);
                        refreshFolders();
                        break;
                    case R.id.linearlayout_selection:
                        PathNode folder = currentFolders.get(position);
                        // The node's current selected flag decides the direction: true adds its
                        // path and raises the count, false removes the first matching path and
                        // lowers the count.
                        if (folder.isSelected()) {
                            FolderSelectionFragment.this.selectedCount++;
                            selectedPaths.add(folder.getPath());
                        } else {
                            FolderSelectionFragment.this.selectedCount--;
                            selectedPaths.remove(folder.getPath());
                        }
                        updateTitle();
                        break;
                }
            }
        });
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_actions_folder_selection, menu);
        ThemeSettings.tintToolbarIcons(menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_folder_selection, container, false);
        // The list is attached before the header so the adapter is in place when the view is
        // returned.
        initRecyclerView(view);
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Runs after actionBar is set, so the title shows the count loaded in onCreate.
        updateTitle();
        initHeader(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases references after the framework's own teardown.
        releaseViews();
    }

}
