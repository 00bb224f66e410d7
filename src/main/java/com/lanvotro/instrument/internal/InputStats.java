package com.lanvotro.instrument.internal;

/** Input totals of the current page. */
/* package */final class InputStats {

    private static int scrollMiles;
    private static int charsTyped;

    static synchronized void addScrollMiles(int horizontal, int vertical) {
        scrollMiles += horizontal + vertical;
    }

    static synchronized void addCharsTyped(int chars) {
        charsTyped += chars;
    }

    /** Queues the totals with the page that ends, then starts from zero. */
    static synchronized void endPage(EventQueue queue, String page) {
        queue.add("pageEnd", page, "scrollMiles", scrollMiles, "charsTyped", charsTyped);
        scrollMiles = 0;
        charsTyped = 0;
    }
}
