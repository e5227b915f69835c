/*
 * Base for the app's Robolectric tests. It reaches the application context, sets which input
 * method is enabled and which is the default, runs the main looper, and follows started
 * activities. After every test it puts the static flags and ad state that tests change back to
 * their starting values.
 */
package com.lantavel.template;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethod;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.StandInAds;
import com.lantavel.template.activities.MainActivity;
import com.lantavel.template.helpers.ThaliaAdManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * Runs tests in Robolectric and sets up the system's part the way a user leaves it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * This package's input method, as the system reads it from the manifest.
     */
    protected InputMethodInfo keyboard() throws Exception {
        // GET_META_DATA is needed because InputMethodInfo reads the service's input-method
        // meta-data; the first matching service is taken, and with none declared get(0) throws.
        List<ResolveInfo> services = context().getPackageManager().queryIntentServices(
                new Intent(InputMethod.SERVICE_INTERFACE), PackageManager.GET_META_DATA);
        return new InputMethodInfo(context(), services.get(0));
    }

    /**
     * The input-method settings as the user left them: this keyboard enabled or not, and the
     * default or not.
     */
    protected void setKeyboard(boolean enabled, boolean isDefault) throws Exception {
        InputMethodInfo keyboard = keyboard();
        // Feeds InputMethodManager.getEnabledInputMethodList, the list MyIntentService checks.
        shadowOf(context().getSystemService(InputMethodManager.class)).setEnabledInputMethodInfoList(
                enabled ? Collections.singletonList(keyboard) : Collections.<InputMethodInfo>emptyList());
        // Any id other than this keyboard's makes it not the default.
        Settings.Secure.putString(context().getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                isDefault ? keyboard.getId() : "other.keyboard/.Ime");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Opens the activity that `from` started last, as the system would.
     */
    protected static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Pops the intent, so each start can be followed only once; the assertion fails when the
        // last start was a different activity.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @After
    public void resetStatics() {
        StandInAds.fill(false);
        StandInAds.rewardOnShow(false);
        ThaliaAdManager.getInstance().destroyInstance();
        MainActivity.EnableKeyboardRequest = false;
        MainActivity.showAppStart = true;
    }
}
