package com.lantavel.template.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.StandInAds;
import com.lantavel.template.AppTestBase;
import com.lantavel.template.R;
import com.lantavel.template.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class ThaliaAdManagerTest extends AppTestBase {

    private final List<Integer> closed = new ArrayList<>();
    private final ThaliaAdManager.OnInterstitialClosed listener = closed::add;

    private ThaliaAdManager launched() {
        // Set before the launch, so that ads requested while MainActivity is set up load.
        StandInAds.fill(true);
        Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return ThaliaAdManager.getInstance();
    }

    @Test
    public void interstitialFiresEveryNthCallByFireRateAndReportsCloseToCaller() {
        ThaliaAdManager ads = launched();
        int back = context().getResources().getInteger(R.integer.Back);
        StringBuilder fired = new StringBuilder();
        for (int i = 0; i < 7; i++) {
            fired.append(ads.showInterstitial(back, listener) ? 'x' : '.');
            idle();
        }
        // With the Back id only calls 1, 4 and 7 show an ad, and each shown ad reports Back once
        // when it closes.
        assertEquals("x..x..x", fired.toString());
        assertEquals(List.of(back, back, back), closed);

        int start = context().getResources().getInteger(R.integer.Start);
        assertTrue(ads.showInterstitial(start, listener));
        idle();
        assertTrue(ads.showInterstitial(start, listener));
        // Start shows an ad on two calls in a row, while the id 7 shows nothing.
        assertFalse(ads.showInterstitial(7, listener));
    }

    @Test
    public void rewardedVideoLoadsShowsAndReportsWhetherRewardWasEarned() {
        ThaliaAdManager ads = launched();
        List<Boolean> rewards = new ArrayList<>();
        // Before loadRewardVideo, showing returns false and adds nothing to rewards, which is why
        // the list ends with only two entries.
        assertFalse(ads.showRewardVideo(null, rewards::add));
        ads.loadRewardVideo();
        idle();
        assertTrue(ads.isRewardVideoLoaded());
        StandInAds.rewardOnShow(true);
        assertTrue(ads.showRewardVideo(null, rewards::add));
        idle();
        StandInAds.rewardOnShow(false);
        assertTrue(ads.showRewardVideo(null, rewards::add));
        idle();
        assertEquals(List.of(true, false), rewards);
    }
}
