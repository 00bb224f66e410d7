// Stand-in for Jetpack Compose's LayoutNode (its Android artifact is not served here): a node of the
// UI tree; one made with a size counts as placed at that size.
package androidx.compose.ui.node;

import java.util.ArrayList;
import java.util.List;

public class LayoutNode {

    private final List<LayoutNode> children = new ArrayList<>();
    private final boolean placed;
    private final int width;
    private final int height;

    public LayoutNode() {
        this(false, 0, 0);
    }

    public LayoutNode(int width, int height) {
        this(true, width, height);
    }

    private LayoutNode(boolean placed, int width, int height) {
        this.placed = placed;
        this.width = width;
        this.height = height;
    }

    public void insertAt(int index, LayoutNode instance) {
        children.add(index, instance);
    }

    public List<LayoutNode> getChildren() {
        return children;
    }

    public boolean isPlaced() {
        return placed;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
