/*
 * Launches the home screen with Robolectric and checks its startup and its rows. Startup covers
 * the loading overlay and its timer, the notification channel and the dynamic shortcuts. The rows
 * cover which keyboard row shows for each input method state and where each row leads. Every test
 * builds its own activity through launch(). Timers advance by idling the main looper for set
 * durations, so loading time passes without real waiting. StandInAds.fill(true) before launch
 * switches ad behaviour on.
 */
package com.lantavel.template.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.ads.StandInAds;
import com.lantavel.template.AppTestBase;
import com.lantavel.template.R;
import com.lantavel.template.services.MyIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class MainActivityTest extends AppTestBase {

    /**
     * setup() runs create, start and resume. idle() is then called before any assertion reads the
     * views.
     */
    private ActivityController<MainActivity> launch() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    private static boolean shown(MainActivity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void launchShowsLoadingUntilTimerEndsAndSetsUpChannelAndShortcuts() {
        MainActivity activity = launch().get();
        assertTrue(shown(activity, R.id.loading_holder));
        assertTrue(shown(activity, R.id.avi));
        // The channel id is the app's package name.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(activity.getPackageName()));
        assertEquals(2, activity.getSystemService(ShortcutManager.class).getDynamicShortcuts().size());
        // The lookup defaults to true, so false here means the launch stored popup_on as false.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("popup_on", true));

        // Loading lasts 12 seconds: the overlay is still shown after 11 and gone after one more.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        assertTrue(shown(activity, R.id.loading_holder));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(shown(activity, R.id.loading_holder));
        // The static showAppStart is cleared once loading ends.
        assertFalse(MainActivity.showAppStart);
    }

    @Test
    public void loadingTimerCountsOnlyVisibleTime() {
        ActivityController<MainActivity> controller = launch();
        // The timer counts only visible time. 6 s visible, then 30 s stopped add nothing. After
        // resuming, 5 s more makes 11 and the overlay stays, and the 12th second hides it.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        controller.pause().stop();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(shown(controller.get(), R.id.loading_holder));
        controller.restart().resume();
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(shown(controller.get(), R.id.loading_holder));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(shown(controller.get(), R.id.loading_holder));
    }

    @Test
    public void closedAppOpenAdEndsLoadingEarly() {
        StandInAds.fill(true);
        MainActivity activity = launch().get();
        // With ads filled, loading is already hidden right after launch, long before the 12 second
        // timer.
        assertFalse(shown(activity, R.id.loading_holder));
    }

    @Test
    public void keyboardRowFollowsInputMethodSettingsOnResume() throws Exception {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // In the keyboard state the test base starts from, only the enable row shows.
        assertTrue(shown(activity, R.id.enable_kb_layout));
        assertFalse(shown(activity, R.id.default_kb_layout));
        assertFalse(shown(activity, R.id.customize_kb_layout));

        // setKeyboard(true, false) gives the default row and (true, true) the customize row. Each
        // change shows only after pause and resume, when the screen reads the input method state
        // again.
        setKeyboard(true, false);
        controller.pause().resume();
        assertFalse(shown(activity, R.id.enable_kb_layout));
        assertTrue(shown(activity, R.id.default_kb_layout));
        assertFalse(shown(activity, R.id.customize_kb_layout));

        setKeyboard(true, true);
        controller.pause().resume();
        assertFalse(shown(activity, R.id.default_kb_layout));
        assertTrue(shown(activity, R.id.customize_kb_layout));
    }

    @Test
    public void enableRowStartsServiceAndOpensInputMethodSettings() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.enable_kb_layout).performClick();

        // The click sets the static EnableKeyboardRequest flag, starts MyIntentService and opens
        // input method settings for a result with request code 2000.
        assertTrue(MainActivity.EnableKeyboardRequest);
        Intent service = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(MyIntentService.class.getName(), service.getComponent().getClassName());
        org.robolectric.shadows.ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.intent.getAction());
        assertEquals(2000, settings.requestCode);

        controller.pause().resume();
        // Returning to the foreground clears the flag again.
        assertFalse(MainActivity.EnableKeyboardRequest);
    }

    @Test
    public void defaultRowRereadsStateOnlyAfterPickerCloses() throws Exception {
        setKeyboard(true, false);
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.default_kb_layout).performClick();
        // The state changes while the picker is up. Losing window focus leaves the default row as
        // it was; regaining focus reads the state again and switches to the customize row.
        setKeyboard(true, true);

        controller.windowFocusChanged(false);
        assertTrue(shown(activity, R.id.default_kb_layout));
        controller.windowFocusChanged(true);
        assertTrue(shown(activity, R.id.customize_kb_layout));
        assertFalse(shown(activity, R.id.default_kb_layout));
    }

    @Test
    public void customizeRowOpensSettings() throws Exception {
        setKeyboard(true, true);
        MainActivity activity = launch().get();
        activity.findViewById(R.id.customize_kb_layout).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreKeyboardsRowOpensChannelLink() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.more_keyboards).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.link_to_channel), intent.getDataString());
    }

    /**
     * Native graphics mode gives real text measurement, which the check that the text fits relies
     * on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void instructionsRowShowsTutorialDialogThatItsButtonCloses() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.instructions_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.main_tutorial_caption),
                ((TextView) dialog.findViewById(R.id.dialog_text_caption)).getText().toString());
        String name = activity.getString(R.string.english_ime_name);
        // The tutorial text puts the English IME name into both of its placeholders.
        assertEquals(activity.getString(R.string.main_tutorial_text_1, name, name),
                ((TextView) dialog.findViewById(R.id.dialog_text)).getText().toString());
        // The size check runs only after idle(), once the dialog's text views have heights.
        idle();
        for (int id : new int[] {R.id.dialog_text_caption, R.id.dialog_text}) {
            TextView text = dialog.findViewById(id);
            // Room is the view height minus top and bottom padding. For example, 200 px with 12
            // and 8 padding leaves 180, and the laid-out text must fit within it.
            int room = text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom();
            assertTrue("text cut off", text.getLayout().getHeight() <= room);
        }
        // The dialog's own button dismisses it.
        dialog.findViewById(R.id.dialog_button).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void privacyPolicyTextOpensPolicyScreen() {
        MainActivity activity = launch().get();
        activity.findViewById(R.id.privacy_policy_text).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadedNativeAdIsShownInItsHolder() {
        StandInAds.fill(true);
        MainActivity activity = launch().get();
        // With ads filled, the native ad holder shows a headline with text and its main image.
        assertTrue(shown(activity, R.id.native_ad_holder));
        TextView headline = activity.findViewById(R.id.native_ad_holder).findViewById(R.id.txtTittle);
        assertFalse(headline.getText().toString().isEmpty());
        assertTrue(shown(activity, R.id.imgMainImage));
    }
}
