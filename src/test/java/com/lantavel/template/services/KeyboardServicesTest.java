/*
 * Checks that the manifest registers LatinIME as this package's input method, with
 * SettingsActivity as its settings screen and BIND_INPUT_METHOD guarding the service. It also
 * checks how MyIntentService reacts to MainActivity.EnableKeyboardRequest. With the flag set after
 * setKeyboard(true, false), the service starts MainActivity again. With the flag clear it starts
 * nothing, and with the flag set but no setKeyboard call it starts nothing after at least 120000
 * ms of clock time.
 */
package com.lantavel.template.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodInfo;

import com.lantavel.template.AppTestBase;
import com.lantavel.template.LatinIME;
import com.lantavel.template.activities.MainActivity;
import com.lantavel.template.activities.SettingsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class KeyboardServicesTest extends AppTestBase {

    private void runService() {
        // Calls onHandleIntent directly, so the work runs on the test thread and has finished when
        // this returns.
        Robolectric.buildService(MyIntentService.class).create().get()
                .onHandleIntent(new Intent(context(), MyIntentService.class));
    }

    @Test
    public void latinImeIsThisPackagesInputMethod() throws Exception {
        InputMethodInfo keyboard = keyboard();
        assertEquals(LatinIME.class.getName(), keyboard.getServiceName());
        assertEquals(context().getPackageName(), keyboard.getPackageName());
        assertEquals(SettingsActivity.class.getName(), keyboard.getSettingsActivity());
        ServiceInfo service = context().getPackageManager().getServiceInfo(keyboard.getComponent(), 0);
        assertEquals(Manifest.permission.BIND_INPUT_METHOD, service.permission);
    }

    @Test
    public void serviceBringsMainActivityBackOnceKeyboardIsEnabled() throws Exception {
        setKeyboard(true, false);
        MainActivity.EnableKeyboardRequest = true;
        runService();
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // An activity started from a service rather than from an activity needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void serviceGivesUpWhenFlagClearsOrTimeRunsOut() {
        runService();
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());

        MainActivity.EnableKeyboardRequest = true;
        long start = SystemClock.elapsedRealtime();
        runService();
        assertNull(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // Elapsed realtime must move forward at least 120000 ms, two minutes, before the service
        // gives up.
        assertTrue(SystemClock.elapsedRealtime() - start >= 120000);
    }
}
