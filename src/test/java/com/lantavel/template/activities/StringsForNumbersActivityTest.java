/*
 * Checks that the ten hot-key texts, one for each digit from 0 to 9, are saved to default shared
 * preferences as num_string_0 to num_string_9 and shown again when the screen reopens. The screen
 * is reached through the settings screen's hot keys button, then filled, saved with its save
 * button and paused. A fresh instance is then opened to read the fields back.
 */
package com.lantavel.template.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.lantavel.template.AppTestBase;
import com.lantavel.template.R;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class StringsForNumbersActivityTest extends AppTestBase {

    private ActivityController<StringsForNumbersActivity> open() throws Exception {
        setKeyboard(true, true);
        return SettingsActivityTest.open(R.id.btn_hot_keys, StringsForNumbersActivity.class);
    }

    private static TextView field(Activity hotKeys, int n) {
        // Finds each field by the resource name number_<n>_text at run time, so the layout must
        // keep these ids; a missing name gives id 0 and a null view.
        return hotKeys.findViewById(hotKeys.getResources().getIdentifier("number_" + n + "_text", "id", hotKeys.getPackageName()));
    }

    @Test
    public void textsAreStoredOnLeavingAndLoadedOnReopen() throws Exception {
        ActivityController<StringsForNumbersActivity> controller = open();
        StringsForNumbersActivity hotKeys = controller.get();
        for (int n = 0; n < 10; n++) {
            field(hotKeys, n).setText("text " + n);
        }
        hotKeys.findViewById(R.id.hotkeys_save_btn).performClick();
        Intent settings = shadowOf(hotKeys).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // assertEquals on the whole flag word means CLEAR_TOP must be the only flag set on the
        // intent.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, settings.getFlags());
        controller.pause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(hotKeys);
        hotKeys = open().get();
        for (int n = 0; n < 10; n++) {
            // The preferences are read only after pause, so storing on either the save tap or the
            // pause passes.
            assertEquals("text " + n, prefs.getString("num_string_" + n, null));
            assertEquals("text " + n, field(hotKeys, n).getText().toString());
        }
    }
}
