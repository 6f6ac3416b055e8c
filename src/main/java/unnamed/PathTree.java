/*
 * Stores slash-separated paths as a tree of PathNode objects under a nameless root; addPath
 * creates missing nodes along a path and findPath walks them without creating any.
 */
package unnamed;

import java.util.ArrayList;

public class PathTree {

    private PathNode root;

    public PathTree() {
        root = new PathNode(null, null);
    }

    public void addPath(String path) {
        PathNode current = root;
        // A leading slash gives an empty first part, so "/a/b" sits under a child named "" rather
        // than "a".
        String[] parts = path.split("/");

        for (String part : parts) {
            PathNode child = current.getChild(part);
            if (child == null) {
                ArrayList<PathNode> children = current.getChildren();
                child = new PathNode(part, current);
                children.add(child);
            }
            current = child;
        }
    }

    public PathNode getRoot() {
        return root;
    }

    public PathNode findPath(String path) {
        PathNode current = root;

        String[] parts = path.split("/");
        for (String part : parts) {
            current = current.getChild(part);
            if (current == null) {
                return null;
            }
        }
        return current;
    }

}
