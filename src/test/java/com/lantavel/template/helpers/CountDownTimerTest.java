/*
 * Checks the pause and resume of the helper CountDownTimer on Robolectric's paused main looper,
 * where idleMainLooper moves the clock forward and runs the callbacks that fall due. Each timer
 * runs for 3000 ms with a 1000 ms interval and counts its ticks and finishes in the test's fields.
 */
package com.lantavel.template.helpers;

import static org.junit.Assert.assertEquals;

import com.lantavel.template.AppTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class CountDownTimerTest extends AppTestBase {

    private int ticks, finishes;

    private CountDownTimer timer() {
        return new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                ticks++;
            }

            @Override
            public void onFinish() {
                finishes++;
            }
        };
    }

    @Test
    public void pauseKeepsRemainingTimeAndResumeGoesOn() {
        CountDownTimer timer = timer().start();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        timer.pause();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(0, finishes);
        timer.resume();
        // The timer was paused after 2000 ms, so 1000 ms remain. At 999 ms it has not finished,
        // one more ms finishes it, and the whole run ticked 4 times, against 3 for a run with no
        // pause.
        ShadowLooper.idleMainLooper(999, TimeUnit.MILLISECONDS);
        assertEquals(0, finishes);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertEquals(1, finishes);
        assertEquals(4, ticks);
    }

    @Test
    public void resumeAfterFinishOrWithoutPauseDoesNotRestart() {
        CountDownTimer timer = timer().start();
        // resume on a running timer and on a finished one must change nothing, leaving one finish
        // and 3 ticks after 13 seconds.
        timer.resume();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        timer.resume();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(1, finishes);
        assertEquals(3, ticks);
    }
}
