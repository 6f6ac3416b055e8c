/*
 * Connects the activity's search menu item to a SearchListener. Text changes and submits are
 * forwarded as search calls, except the first change after the item expands. Expanding hides every
 * other menu item, and collapsing shows all items again and then has the activity rebuild its
 * menu. The constructor needs a menu that contains R.id.action_search with an androidx SearchView
 * as its action view; release drops every held reference.
 */
package unnamed;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;

import com.evrorex.vibeplayerfree.R;

public class SearchMenuHandler {

    public interface SearchListener {

        void search(String query);

        void onSearchExpanded();

        void onSearchCollapsed();
    }

    private Activity activity;
    private SearchListener listener;
    private Menu menu;
    private MenuItem searchItem;
    /**
     * Set on expand so the first text change after opening search is not forwarded; it is cleared
     * after any change.
     */
    private boolean ignoreNextQuery = false;

    public SearchMenuHandler(Activity activity, Menu menu, SearchListener listener) {
        this.activity = activity;
        this.menu = menu;
        this.listener = listener;
        searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) searchItem.getActionView();

        // Removing the width cap lets the expanded field span the toolbar, and zeroing the edit
        // frame's left margin pulls it flush to the left.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) searchView.findViewById(R.id.search_edit_frame).getLayoutParams();
        lp.leftMargin = 0;

        ThemeSettings.styleSearchView(searchView);

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                if (!ignoreNextQuery) {
                    SearchMenuHandler.this.listener.search(query);
                }
                // Every other edit is forwarded as a search, so listeners receive a call per keystroke.
                // Reset even when the query was forwarded, so only one change is ever skipped.
                ignoreNextQuery = false;
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                // A submit is forwarded whatever the skip flag says, and the flag is left
                // unchanged.
                SearchMenuHandler.this.listener.search(newText);
                return true;
            }
        });


        searchItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                ignoreNextQuery = true;
                for (int i = 0; i < SearchMenuHandler.this.menu.size(); i++) {
                    MenuItem v = SearchMenuHandler.this.menu.getItem(i);
                    // Compared by identity, so only the search item itself stays visible.
                    if (v == searchItem) {
                        continue;
                    }
                    v.setVisible(false);
                }
                SearchMenuHandler.this.listener.onSearchExpanded();
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                for (int i = 0; i < SearchMenuHandler.this.menu.size(); i++) {
                    MenuItem v = SearchMenuHandler.this.menu.getItem(i);
                    // Shows every item, including any that were hidden before search opened;
                    // invalidateOptionsMenu below then has the activity rebuild the menu.
                    v.setVisible(true);
                }
                SearchMenuHandler.this.listener.onSearchCollapsed();
                SearchMenuHandler.this.activity.invalidateOptionsMenu();
                return true;
            }
        });

    }

    public void release() {
        activity = null;
        menu = null;
        searchItem = null;
        listener = null;
    }

    public void collapseSearch() {
        // The null check makes this a no-op after release.
        if (searchItem != null && searchItem.isActionViewExpanded()) {
            searchItem.collapseActionView();
        }
    }


}
