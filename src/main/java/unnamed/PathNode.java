package unnamed;

import java.util.ArrayList;

/**
 * One folder of a PathTree: its name (one path segment), its parent (null for the root) and its
 * children, with the selection and missing-folder flags of the folder filter.
 */
public class PathNode {
    private String name;
    private PathNode parent;
    private ArrayList<PathNode> children = new ArrayList<>();
    private boolean selected = false;
    private boolean missing = false;

    public PathNode(String name, PathNode parent) {
        this.name = name;
        this.parent = parent;
    }

    public PathNode getChild(String childName) {
        for (PathNode child : children) {
            if (child.name.equals(childName)) {
                return child;
            }
        }
        return null;
    }

    public ArrayList<PathNode> getChildren() {
        return children;
    }

    public PathNode getParent() {
        return parent;
    }

    public String getName() {
        return name;
    }

    /**
     * The segments from below the root joined by "/", without a leading slash; "" for the root.
     */
    public String getPath() {
        if (parent == null) {
            return "";
        }
        String parentPath = parent.getPath();
        return parentPath.isEmpty() ? name : parentPath + "/" + name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isMissing() {
        return missing;
    }

    public void setMissing(boolean missing) {
        this.missing = missing;
    }
}
