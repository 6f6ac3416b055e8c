/*
 * Binds a list of TabItem entries to rows, writing each check box change straight into the shared
 * list, and starts a row drag through an ItemTouchHelper when its handle is pressed. The list is
 * owned by the caller, so after reordering or checking, that same list holds the result.
 * setItemTouchHelper must be called for dragging to work; until then, presses on the handle do
 * nothing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;

/**
 * Rows of the library tabs chooser: a check box with the tab title and a handle that starts
 * dragging the row.
 */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.TabViewHolder> {
    private ArrayList<TabItem> tabs;
    /**
     * Stays null until setItemTouchHelper is called; the handle's touch listener checks for that.
     */
    private ItemTouchHelper itemTouchHelper;

    public TabAdapter(ArrayList<TabItem> tabs) {
        this.tabs = tabs;
    }

    class TabViewHolder extends RecyclerView.ViewHolder {
        private CheckBox checkBox;
        private ImageView dragHandle;

        TabViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkbox_tab);
            dragHandle = itemView.findViewById(R.id.imageview_drag_handle);
            ThemeSettings.styleCheckBox(checkBox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Read at change time rather than at bind time, so the flag goes to the row's
                    // current item after moves; NO_POSITION means the holder has no adapter
                    // position, and the change is then dropped.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        tabs.get(position).setChecked(isChecked);
                    }
                }
            });
            dragHandle.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The drag begins on the first touch down, with no long press needed.
                    if (event.getActionMasked() == MotionEvent.ACTION_DOWN && itemTouchHelper != null) {
                        itemTouchHelper.startDrag(TabViewHolder.this);
                    }
                    // Returning false leaves the touch unconsumed, so other handlers still see it.
                    return false;
                }
            });
        }
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    @Override
    public TabViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TabViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_tab_row, parent, false));
    }

    @Override
    public void onBindViewHolder(TabViewHolder holder, int position) {
        TabItem tab = tabs.get(position);
        holder.checkBox.setText(tab.getTitle());
        // This fires the listener set in the holder, which writes the same value back to the item
        // when the holder has a position, so binding leaves the list unchanged.
        holder.checkBox.setChecked(tab.isChecked());
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }
}
