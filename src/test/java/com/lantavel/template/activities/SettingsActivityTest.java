/*
 * Tests the Settings screen and supplies the helpers other screen tests use to reach it. open()
 * walks from the home screen's customize row to Settings. open(button, type) then taps a Settings
 * button and builds the screen it started from that same intent. The tests cover where each button
 * leads, and the customize result focusing a test field. They also cover leaving with and without
 * ads, the new content icon and closing once the keyboard stops being default. Last, they check a
 * service request to com.android.vending on every resume until the rated flag is stored.
 */
package com.lantavel.template.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.ads.StandInAds;
import com.lantavel.template.AppTestBase;
import com.lantavel.template.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.List;

public class SettingsActivityTest extends AppTestBase {

    /** Main, customize row, Settings: needs the keyboard enabled and default. */
    static ActivityController<SettingsActivity> open() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.customize_kb_layout).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the started intent keeps whatever the home screen put on it.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        idle();
        return settings;
    }

    /**
     * Fails the test if the button starts a screen other than type.
     */
    static <T extends Activity> ActivityController<T> open(int button, Class<T> type) {
        SettingsActivity settings = open().get();
        settings.findViewById(button).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        idle();
        return screen;
    }

    @Before
    public void keyboardIsDefault() throws Exception {
        // Runs before each test so the customize row that open() taps is showing.
        setKeyboard(true, true);
    }

    private static String opened(Activity from, int button) {
        from.findViewById(button).performClick();
        // Takes the next started intent, so calls in sequence each read the one their own tap
        // added.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void buttonsOpenTheirScreensAndCustomizeResultShowsKeyboardOnTestField() throws Exception {
        SettingsActivity settings = open().get();
        assertEquals(LanguageSelectionActivity.class.getName(), opened(settings, R.id.btn_language));
        assertEquals(StringsForNumbersActivity.class.getName(), opened(settings, R.id.btn_hot_keys));
        assertEquals(SoundActivity.class.getName(), opened(settings, R.id.btn_sound));
        assertEquals(VibrationActivity.class.getName(), opened(settings, R.id.btn_vibration));

        settings.findViewById(R.id.btn_customize).performClick();
        IntentForResult customize = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(CustomizeActivity.class.getName(), customize.intent.getComponent().getClassName());
        View field = settings.findViewById(R.id.test_edit_text);
        // A cancelled customize result leaves the test field unfocused. RESULT_OK focuses it and
        // shows the soft keyboard.
        shadowOf(settings).receiveResult(customize.intent, Activity.RESULT_CANCELED, null);
        assertFalse(field.hasFocus());
        shadowOf(settings).receiveResult(customize.intent, Activity.RESULT_OK, null);
        assertTrue(field.hasFocus());
        assertTrue(shadowOf(settings.getSystemService(InputMethodManager.class)).isSoftInputVisible());
    }

    @Test
    public void setKeyboardAndBackLeaveAtOnceWithoutAd() throws Exception {
        SettingsActivity settings = open().get();
        // Without ads the banner container stays empty, and both the set keyboard button and back
        // finish at once.
        assertEquals(0, ((ViewGroup) settings.findViewById(R.id.adsdkContent)).getChildCount());
        settings.findViewById(R.id.btn_set_keyboard).performClick();
        assertTrue(settings.isFinishing());
        settings = open().get();
        settings.findViewById(R.id.back_button).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void withAdsBannerShowsAndBackLeavesThroughInterstitial() throws Exception {
        StandInAds.fill(true);
        SettingsActivity settings = open().get();
        // With ads filled, the banner container holds one view. Back then finishes only after
        // idle(), going through the interstitial step first.
        assertEquals(1, ((ViewGroup) settings.findViewById(R.id.adsdkContent)).getChildCount());

        settings.findViewById(R.id.back_button).performClick();
        assertFalse(settings.isFinishing());
        idle();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void newContentIconHidesOnceFlagIsSet() throws Exception {
        ActivityController<SettingsActivity> controller = open();
        View icon = controller.get().findViewById(R.id.new_content_icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        controller.get().findViewById(R.id.btn_customize).performClick();
        // Opening customize sets the flag, and the icon hides on the next resume.
        controller.pause().resume();
        assertEquals(View.GONE, icon.getVisibility());
    }

    @Test
    public void closesOnResumeWhenKeyboardIsNoLongerDefault() throws Exception {
        ActivityController<SettingsActivity> controller = open();
        assertFalse(controller.get().isFinishing());
        setKeyboard(true, false);
        // Once the keyboard is no longer default, Settings finishes itself on resume.
        controller.pause().resume();
        assertTrue(controller.get().isFinishing());
    }

    /**
     * Started services accumulate across the test. This polls every 100 ms for up to 50 rounds,
     * about 5 seconds, until the count reaches expected, then returns whatever it has. A count
     * that must stay the same therefore costs the full wait.
     */
    private List<Intent> reviewRequests(int expected) throws InterruptedException {
        List<Intent> requests = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        for (int i = 0; i < 50 && requests.size() < expected; i++) {
            Thread.sleep(100);
            requests = shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices();
        }
        return requests;
    }

    @Test
    public void reviewFlowRequestedOnEveryResumeUntilRated() throws Exception {
        ActivityController<SettingsActivity> controller = open();
        List<Intent> requests = reviewRequests(1);
        assertEquals(1, requests.size());
        assertEquals("com.android.vending", requests.get(0).getPackage());
        controller.pause().resume();
        assertEquals(2, reviewRequests(2).size());
        // ALREADY_RATED in the package-named preferences stops further requests, so the third
        // resume leaves the count at 2.
        context().getSharedPreferences(context().getPackageName(), Context.MODE_PRIVATE)
                .edit().putBoolean("ALREADY_RATED", true).apply();
        controller.pause().resume();
        assertEquals(2, reviewRequests(3).size());
    }
}
