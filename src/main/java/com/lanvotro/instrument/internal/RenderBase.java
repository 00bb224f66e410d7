package com.lanvotro.instrument.internal;

import androidx.compose.ui.node.LayoutNode;

/** Renders a LayoutNode and, between its open and close tags, its children. */
/* package */abstract class RenderBase {

    final LayoutNode key;
    /** A SizedRenderNode when the node has been placed with a size, else null. */
    final Object renderNode;

    RenderBase(LayoutNode node) {
        key = node;
        renderNode = node.isPlaced() ? new SizedRenderNode(node.getWidth(), node.getHeight()) : null;
    }

    void renderOpenTag(HtmlWriter htmlWriter) {}

    void renderCloseTag(HtmlWriter htmlWriter) {
        htmlWriter.append("</div>");
    }

    final void render(HtmlWriter htmlWriter) {
        renderOpenTag(htmlWriter);
        for (LayoutNode child : key.getChildren()) {
            new CssStyledDivRenderer(child).render(htmlWriter);
        }
        renderCloseTag(htmlWriter);
    }
}
