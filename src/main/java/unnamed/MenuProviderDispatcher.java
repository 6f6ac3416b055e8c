/*
 * Fans options-menu callbacks out to registered MenuProvider objects held in a copy-on-write list,
 * so iteration works on a snapshot. Creation reaches every provider in list order, while item
 * selection stops at the first provider that reports it handled the item.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MenuProviderDispatcher {
    private final CopyOnWriteArrayList<MenuProvider> mMenuProviders = new CopyOnWriteArrayList<>();

    public MenuProviderDispatcher(Runnable onInvalidateMenuCallback) {
        new HashMap<>();
    }

    public void dispatchCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        for (MenuProvider menuProvider : this.mMenuProviders) {
            menuProvider.onCreateMenu(menu, menuInflater);
        }
    }

    /**
     * Returns false when the list is empty or no provider claims the item.
     */
    public boolean dispatchMenuItemSelected(MenuItem menuItem) {
        for (MenuProvider menuProvider : this.mMenuProviders) {
            if (menuProvider.onMenuItemSelected(menuItem)) {
                return true;
            }
        }
        return false;
    }

}
