// Stand-in for the ads SDK (not served here): banner sizes.
package com.google.android.gms.ads;

public final class AdSize {
    /** Full screen width, height chosen by the screen. */
    public static final AdSize SMART_BANNER = new AdSize(-1, -2);

    private final int width;
    private final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
