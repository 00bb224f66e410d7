// Stand-in for Jetpack Compose's host view (its Android artifact is not served here): the view that
// holds the root LayoutNode of an activity's Compose content.
package androidx.compose.ui.platform;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.compose.ui.node.LayoutNode;

public class AndroidComposeView extends FrameLayout {

    private final LayoutNode root = new LayoutNode();

    public AndroidComposeView(Context context) {
        super(context);
    }

    public LayoutNode getRoot() {
        return root;
    }
}
