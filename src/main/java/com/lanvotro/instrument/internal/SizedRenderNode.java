/*
 * Immutable width and height of a placed layout node, as read from the node.
 */
package com.lanvotro.instrument.internal;

/* package */final class SizedRenderNode {

    final int width;
    final int height;

    SizedRenderNode(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
