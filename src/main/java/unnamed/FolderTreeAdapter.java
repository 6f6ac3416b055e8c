/*
 * Binds a list of PathNode objects to inflated rows. The click handlers in each holder index into
 * the list the adapter currently holds. setItems only swaps the list, so notifyDataChanged has to
 * follow it for the rows to match. Each click passes the listener the tapped view, either root or
 * selection, with its position, which lets the listener tell opening a folder from selecting one.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;

/**
 * Rows of one level of the folder-filter tree (FolderSelectionFragment). A tap on the row opens the
 * folder; a tap on its selection area flips the node's selected flag before the listener is told,
 * so the listener reads the new state.
 */
public class FolderTreeAdapter extends RecyclerView.Adapter<FolderTreeAdapter.NodeViewHolder> {

    /**
     * The adapter changes the selected flag of these nodes in place, so the caller's list sees
     * every toggle.
     */
    private ArrayList<PathNode> nodes;
    private OnFolderClickListener clickListener;

    public FolderTreeAdapter(ArrayList<PathNode> nodes) {
        this.nodes = nodes;
    }

    class NodeViewHolder extends RecyclerView.ViewHolder {

        private TextView name;
        private CheckBox checkBox;
        private LinearLayout root;
        private LinearLayout selection;

        NodeViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.textview_folder_selection_name);
            checkBox = view.findViewById(R.id.checkbox_folder_selection);
            root = view.findViewById(R.id.linearlayout_root);
            selection = view.findViewById(R.id.linearlayout_selection);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickListener != null) {
                        clickListener.onItemClick(root, getAdapterPosition());
                    }
                }
            });

            selection.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The checkbox is set here directly, without rebinding, so the row shows the
                    // new state at once.
                    PathNode node = nodes.get(getAdapterPosition());
                    node.setSelected(!node.isSelected());
                    checkBox.setChecked(node.isSelected());
                    if (clickListener != null) {
                        clickListener.onItemClick(selection, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * This does not notify RecyclerView; notifyDataChanged must be called afterwards.
     */
    public void setItems(ArrayList<PathNode> nodes) {
        this.nodes = nodes;
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnFolderClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return nodes.size();
    }

    @Override
    public void onBindViewHolder(NodeViewHolder holder, int position) {
        PathNode node = nodes.get(position);
        holder.name.setText(node.getName());
        // A stored folder that is no longer on disk is shown dimmed.
        holder.name.setAlpha(node.isMissing() ? 0.5f : 1f);
        // The checkbox is always reset from the node because a recycled holder still shows the
        // previous row's state.
        holder.checkBox.setChecked(node.isSelected());
    }

    @Override
    public NodeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_folder_selection_row, viewGroup, false);
        return new NodeViewHolder(view);
    }

    public interface OnFolderClickListener {
        void onItemClick(View view, int position);
    }
}
