package com.lanvotro.instrument.internal;

import android.content.Context;

/* package */final class Dimensions {

    /** Device pixels to CSS pixels by the display density. */
    static float scale(int px) {
        Context context = Utils.getContext();
        return context != null ? px / context.getResources().getDisplayMetrics().density : px;
    }
}
