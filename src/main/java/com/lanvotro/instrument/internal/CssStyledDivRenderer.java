/*
 * Writes the opening div tag for a layout node, with an id from NodeIds, scaled inline width and
 * height when the node has a size, and class s.
 */
package com.lanvotro.instrument.internal;

import androidx.compose.ui.node.LayoutNode;

/**
 * Composable nodes that needs CSS styles will use this
 */
final class CssStyledDivRenderer extends RenderBase {

    CssStyledDivRenderer(LayoutNode node) {
        super(node);
    }

    @Override
    final void renderOpenTag(HtmlWriter htmlWriter) {
        super.renderOpenTag(htmlWriter);
        // The key gets its id here so that NodeIds.get can read it for the id attribute.
        NodeIds.assign(key);
        htmlWriter.append("<div id=\"").append(NodeIds.get(key)).append("\" style=\"");
        // Nodes without a size get an empty style attribute.
        if (renderNode instanceof SizedRenderNode) {
            SizedRenderNode sizedRenderNode = (SizedRenderNode) this.renderNode;
            // Unclosed inline CSS declarations: "<property>:<value><unit>;"
            htmlWriter.builder.append(Prefs.CSS_WIDTH).append(":").append(Dimensions.scale(sizedRenderNode.width)).append(Prefs.CSS_UNIT).append(";");
            htmlWriter.builder.append(Prefs.CSS_HEIGHT).append(":").append(Dimensions.scale(sizedRenderNode.height)).append(Prefs.CSS_UNIT).append(";");
        }
        // Closes the style attribute opened above, even when it is empty.
        htmlWriter.append("\" class=\"s\">");
    }
}
