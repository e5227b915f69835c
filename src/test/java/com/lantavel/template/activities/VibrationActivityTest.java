/*
 * Checks the vibration screen's five modes, off and 1 to 4, each shown by one switch image. A tap
 * on a mode row moves the on image to that row's switch and writes vibrate_on, VIB_MODE and the
 * length under LatinIME.PREF_VIBRATE_LEN. It also runs one vibration, whose length Robolectric's
 * ShadowVibrator keeps as the last one. Reopening the screen must show the stored mode.
 */
package com.lantavel.template.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.lantavel.template.AppTestBase;
import com.lantavel.template.LatinIME;
import com.lantavel.template.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowVibrator;

public class VibrationActivityTest extends AppTestBase {

    /**
     * The index in this array equals the mode number: 0 is off and 1 to 4 are the strengths.
     */
    private static final int[] SWITCHES = {R.id.vibration_off_switch, R.id.vibration_1_switch,
            R.id.vibration_2_switch, R.id.vibration_3_switch, R.id.vibration_4_switch};

    private VibrationActivity open() throws Exception {
        setKeyboard(true, true);
        return SettingsActivityTest.open(R.id.btn_vibration, VibrationActivity.class).get();
    }

    private static void assertSwitchedOn(Activity vibration, int mode) {
        for (int i = 0; i < SWITCHES.length; i++) {
            ImageView view = vibration.findViewById(SWITCHES[i]);
            // Only the switch at index mode may show switch_on; every other switch must not.
            assertEquals(i == mode, shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.switch_on);
        }
    }

    @Test
    public void modesRedrawSwitchesStoreSettingsAndVibrateOnce() throws Exception {
        VibrationActivity vibration = open();
        ShadowVibrator vibrator = shadowOf(vibration.getSystemService(Vibrator.class));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(vibration);
        assertSwitchedOn(vibration, 2);
        // Right after opening, mode 2 is on and the last vibration lasted 70 ms.
        assertEquals(70, vibrator.getMilliseconds());

        vibration.findViewById(R.id.vibration_3).performClick();
        assertSwitchedOn(vibration, 3);
        assertTrue(prefs.getBoolean("vibrate_on", false));
        assertEquals(200, prefs.getInt(LatinIME.PREF_VIBRATE_LEN, 0));
        assertEquals(3, prefs.getInt("VIB_MODE", 0));
        assertEquals(200, vibrator.getMilliseconds());

        vibration.findViewById(R.id.vibration_off).performClick();
        assertSwitchedOn(vibration, 0);
        // Off clears vibrate_on and sets VIB_MODE to 0 but keeps the length of 200 stored by mode
        // 3, while the vibrator's last run lasts 1 ms.
        assertFalse(prefs.getBoolean("vibrate_on", true));
        assertEquals(0, prefs.getInt("VIB_MODE", -1));
        assertEquals(200, prefs.getInt(LatinIME.PREF_VIBRATE_LEN, 0));
        assertEquals(1, vibrator.getMilliseconds());
        assertSwitchedOn(open(), 0);
    }
}
