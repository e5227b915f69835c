// Stand-in for the ads SDK (not served here): the switch tests use to make the ad stand-ins fill.
package com.google.android.gms.ads;

public final class StandInAds {
    private static boolean fill = false;
    private static boolean rewardOnShow = false;

    private StandInAds() {
    }

    /** Loads started after this call succeed (true) or fail (false, the default). */
    public static void fill(boolean value) {
        fill = value;
    }

    /** Whether a shown rewarded ad reports a reward (default false). */
    public static void rewardOnShow(boolean value) {
        rewardOnShow = value;
    }

    public static boolean isFilling() {
        return fill;
    }

    public static boolean isRewardingOnShow() {
        return rewardOnShow;
    }
}
