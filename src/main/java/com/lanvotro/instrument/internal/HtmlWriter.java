/*
 * Collects rendered markup in one StringBuilder; append returns the writer for chaining.
 */
package com.lanvotro.instrument.internal;

/* package */final class HtmlWriter {

    final StringBuilder builder = new StringBuilder();

    HtmlWriter append(Object value) {
        builder.append(value);
        return this;
    }
}
