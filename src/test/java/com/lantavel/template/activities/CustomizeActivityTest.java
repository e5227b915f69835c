/*
 * Drives CustomizeActivity through the user's path from MainActivity and SettingsActivity. It then
 * taps themes, fonts, colours, filters and the opacity bar, and checks both what the preview shows
 * and what Done saves. The helpers click, follow the started intent, and pump the main looper
 * after each step. They also wait for Glide to fill image views before comparing them with decoded
 * resources. StandInAds is switched per test and reset by AppTestBase.
 */
package com.lantavel.template.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.StandInAds;
import com.lantavel.template.AppTestBase;
import com.lantavel.template.R;
import com.lantavel.template.UIApplication;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.locks.LockSupport;

public class CustomizeActivityTest extends AppTestBase {

    /**
     * Null at the start of each test, since JUnit makes a fresh instance per test; open() then
     * reuses one SettingsActivity, and each further open starts a new CustomizeActivity from it.
     */
    private SettingsActivity settings;

    @Before
    public void keyboardIsDefault() throws Exception {
        setKeyboard(true, true);
    }

    /** MainActivity → customize row → SettingsActivity. */
    static SettingsActivity settings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.customize_kb_layout).performClick();
        return follow(main, SettingsActivity.class);
    }

    static CustomizeActivity open(SettingsActivity settings) {
        settings.findViewById(R.id.btn_customize).performClick();
        // follow fails the test if the click started another activity; idle then lets the screen's
        // posted loading run.
        CustomizeActivity customize = follow(settings, CustomizeActivity.class);
        idle();
        return customize;
    }

    private CustomizeActivity open() {
        if (settings == null) settings = settings();
        return open(settings);
    }

    /** Whether the view shows the drawable, once Glide has delivered it. */
    static boolean shows(Activity activity, int view, int drawable) {
        return shows(activity.getWindow().getDecorView(), view, drawable);
    }

    static boolean shows(View root, int view, int drawable) {
        ImageView image = root.findViewById(view);
        // Up to 500 rounds of a 10 ms park plus a looper pass, about 5 s; if the image is still
        // empty, getBitmap below throws a NullPointerException.
        for (int i = 0; image.getDrawable() == null && i < 500; i++) {
            LockSupport.parkNanos(10_000_000);
            idle();
        }
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // sameAs needs equal size, config and pixels, so the view must hold the resource exactly
        // as BitmapFactory decodes it.
        return shown.sameAs(BitmapFactory.decodeResource(root.getResources(), drawable));
    }

    private static RecyclerView.ViewHolder themeButton(CustomizeActivity customize, int slot) {
        // Reopens the picker on each call; idle lets the RecyclerView lay out, since
        // findViewHolderForAdapterPosition returns null for a position with no laid-out row.
        customize.findViewById(R.id.theme_image).performClick();
        idle();
        return ((RecyclerView) customize.findViewById(R.id.button_recycler_view)).findViewHolderForAdapterPosition(slot);
    }

    private static void tapTheme(CustomizeActivity customize, int slot) {
        // slot is an adapter position, not a theme number: the tests expect slot 4 to give
        // theme_overlay_5, slot 8 to hold a native ad, and slot 10 to be theme 16, which needs a
        // rewarded video.
        themeButton(customize, slot).itemView.findViewById(R.id.theme_button_image).performClick();
        idle();
    }

    private static void chooseFont(CustomizeActivity customize, int row) {
        customize.findViewById(R.id.select_keyboard_font).performClick();
        FontActivity font = follow(customize, FontActivity.class);
        idle();
        ((RecyclerView) font.findViewById(R.id.font_recycler_view)).findViewHolderForAdapterPosition(row).itemView.performClick();
        font.findViewById(R.id.save_font).performClick();
        // Hands FontActivity's result code to CustomizeActivity as the system would; the intent
        // FontActivity was started with lets Robolectric find the matching request code.
        shadowOf(customize).receiveResult(font.getIntent(), shadowOf(font).getResultCode(), null);
    }

    private static void pickFirstSwatch(CustomizeActivity customize) {
        customize.findViewById(R.id.font_color_image).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's custom frame holds the picker; its first row's first child is the swatch
        // the tests expect to be Color.RED, saved as #FFFF0000, and the positive button confirms
        // it.
        ViewGroup picker = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
        ((ViewGroup) picker.getChildAt(0)).getChildAt(0).performClick();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static int overlayAlpha(CustomizeActivity customize) {
        // The tests expect this alpha to equal the opacity seek bar's progress: 100 for 100.
        return ((ImageView) customize.findViewById(R.id.theme_buttons_overlay)).getDrawable().getAlpha();
    }

    private static void done(CustomizeActivity customize) {
        // Makes AsyncTask work run on the calling thread at once, so saving is over before the
        // test reads files and preferences.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        customize.findViewById(R.id.btn_done_customize).performClick();
        idle();
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    @Test
    public void themeButtonAppliesOverlayAndPreviewWithNativeAdInGrid() {
        // With fill on, ad loads succeed, so the native row at position 8 gets content.
        StandInAds.fill(true);
        CustomizeActivity customize = open();
        assertTrue(shows(customize, R.id.theme_buttons_overlay, R.drawable.theme_overlay_1));
        tapTheme(customize, 4);
        assertEquals(View.GONE, customize.findViewById(R.id.theme_holder).getVisibility());
        assertTrue(shows(customize, R.id.theme_buttons_overlay, R.drawable.theme_overlay_5));
        assertTrue(shows(customize, R.id.theme_image, R.drawable.btn5_preview));
        View adRow = themeButton(customize, 8).itemView;
        // A non-empty headline, a visible ad view and a hidden loader mean the ad was bound into
        // the row.
        assertFalse(((TextView) adRow.findViewById(R.id.txtTittle)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, adRow.findViewById(R.id.native_view).getVisibility());
        assertEquals(View.INVISIBLE, adRow.findViewById(R.id.native_loader).getVisibility());

        // A theme tapped before the ad arrives: the ad shows when the picker opens again.
        customize = open();
        customize.findViewById(R.id.theme_image).performClick();
        View screen = customize.getWindow().getDecorView();
        // Measuring and laying out the window by hand gives the grid rows without running the
        // looper, so position 4 is tapped while the ad's callbacks are still queued; themeButton
        // then idles, and the ad arriving after the pick must still be bound.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        RecyclerView grid = customize.findViewById(R.id.button_recycler_view);
        grid.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.theme_button_image).performClick();
        idle();
        adRow = themeButton(customize, 8).itemView;
        assertEquals(View.VISIBLE, adRow.findViewById(R.id.native_view).getVisibility());
        assertEquals(View.INVISIBLE, adRow.findViewById(R.id.native_loader).getVisibility());
    }

    @Test
    public void rewardThemeStaysLockedUntilVideoIsWatched() {
        CustomizeActivity customize = open();
        // Without fill no video loads, so the tap only shows the warning.
        tapTheme(customize, 10);
        assertEquals(customize.getString(R.string.no_video_warning), ShadowToast.getTextOfLatestToast());
        assertTrue(shows(customize, R.id.theme_buttons_overlay, R.drawable.theme_overlay_1));

        StandInAds.fill(true);
        customize = open();
        tapTheme(customize, 10);
        // An ad without a reward leaves the theme locked.
        assertTrue(shows(customize, R.id.theme_buttons_overlay, R.drawable.theme_overlay_1));
        StandInAds.rewardOnShow(true);
        tapTheme(customize, 10);
        // The unlock is kept in the package-named preferences under KEY_THEME_16, the theme number
        // behind slot 10.
        assertTrue(customize.getSharedPreferences(customize.getPackageName(), 0).getBoolean("KEY_THEME_16", false));
        assertTrue(shows(customize, R.id.theme_buttons_overlay, R.drawable.theme_overlay_16));
    }

    @Test
    public void pickedColourTintsLetters() {
        CustomizeActivity customize = open();
        pickFirstSwatch(customize);
        // PorterDuffColorFilter equality compares colour and mode, so the letters must carry
        // exactly RED with SRC_ATOP.
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP),
                ((ImageView) customize.findViewById(R.id.font_color_overlay)).getDrawable().getColorFilter());
    }

    @Test
    public void lettersFollowFontChosenOnFontScreen() {
        CustomizeActivity customize = open();
        assertTrue(shows(customize, R.id.font_color_overlay, R.drawable.letters_overlay_1));
        chooseFont(customize, 1);
        assertTrue(shows(customize, R.id.font_color_overlay, R.drawable.letters_overlay_2));
    }

    @Test
    public void filterShowsOriginalImageFiltered() {
        CustomizeActivity customize = open();
        ((RecyclerView) customize.findViewById(R.id.filter_recycler)).findViewHolderForAdapterPosition(2).itemView.performClick();
        Bitmap shown = ((BitmapDrawable) ((ImageView) customize.findViewById(R.id.select_background_image)).getDrawable()).getBitmap();
        // The view holds finalImage, a different bitmap from originalImage whose pixels match
        // here, so filtering writes to a copy rather than into originalImage.
        assertSame(CustomizeActivity.finalImage, shown);
        assertNotSame(CustomizeActivity.originalImage, shown);
        assertTrue(shown.sameAs(CustomizeActivity.originalImage));
    }

    @Test
    public void opacitySliderSetsOverlayAlphaAlsoForNextTheme() {
        CustomizeActivity customize = open();
        ((SeekBar) customize.findViewById(R.id.opacity_seek_bar)).setProgress(100);
        assertEquals(100, overlayAlpha(customize));
        tapTheme(customize, 2);
        // The chosen opacity carries over to the newly picked theme's overlay instead of
        // resetting.
        assertEquals(100, overlayAlpha(customize));
    }

    @Test
    public void doneSavesCustomizationThatReopeningShows() {
        CustomizeActivity customize = open();
        tapTheme(customize, 4);
        pickFirstSwatch(customize);
        chooseFont(customize, 1);
        ((SeekBar) customize.findViewById(R.id.opacity_seek_bar)).setProgress(100);
        done(customize);

        assertEquals(Activity.RESULT_OK, shadowOf(customize).getResultCode());
        assertTrue(customize.isFinishing());
        File image = new File(customize.getFilesDir(), customize.getPackageName() + "/keyboard_background.png");
        assertTrue(image.exists());
        assertEquals(image.getAbsolutePath(), prefs().getString("CUSTOM_IMAGE_LOCATION", ""));
        // Slot 4 is stored as the string "4", the colour as ARGB hex, the font as its resource id
        // and the opacity as the progress value.
        assertEquals("4", prefs().getString(CustomizeActivity.PREF_KEYBOARD_LAYOUT, ""));
        assertEquals("#FFFF0000", prefs().getString("COLOR_PICKER_COLOR", ""));
        assertEquals(UIApplication.fonts.get(1).getFontId(), prefs().getInt("FONT_VALUE", 0));
        assertEquals(100, prefs().getInt("OPACITY_VALUE", 0));

        // Reopening from the same SettingsActivity must rebuild every choice from what Done saved.
        customize = open();
        assertTrue(shows(customize, R.id.theme_buttons_overlay, R.drawable.theme_overlay_5));
        assertEquals(100, overlayAlpha(customize));
        assertEquals(100, ((SeekBar) customize.findViewById(R.id.opacity_seek_bar)).getProgress());
        ImageView letters = customize.findViewById(R.id.font_color_overlay);
        assertTrue(shows(customize, R.id.font_color_overlay, R.drawable.letters_overlay_2));
        assertEquals(new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP), letters.getDrawable().getColorFilter());
        Bitmap background = ((BitmapDrawable) ((ImageView) customize.findViewById(R.id.select_background_image)).getDrawable()).getBitmap();
        assertTrue(background.sameAs(BitmapFactory.decodeFile(image.getAbsolutePath())));
    }

    @Test
    public void reopenedScreenKeepsSavedOpacity() {
        CustomizeActivity customize = open();
        ((SeekBar) customize.findViewById(R.id.opacity_seek_bar)).setProgress(100);
        done(customize);
        customize = open();
        // A second session that never moves the slider must still save 100, not a default.
        tapTheme(customize, 2);
        assertEquals(100, overlayAlpha(customize));
        done(customize);
        assertEquals(100, prefs().getInt("OPACITY_VALUE", 0));
    }

    @Test
    public void backClosesThemePickerFirstAndHeaderBackLeavesThroughInterstitial() {
        StandInAds.fill(true);
        CustomizeActivity customize = open();
        customize.findViewById(R.id.theme_image).performClick();
        customize.onBackPressed();
        assertEquals(View.GONE, customize.findViewById(R.id.theme_holder).getVisibility());
        assertFalse(customize.isFinishing());
        customize.findViewById(R.id.back_button).performClick();
        // The header back does not finish at once with fill on; finishing happens only once the
        // posted work runs in idle.
        assertFalse(customize.isFinishing());
        idle();
        assertTrue(customize.isFinishing());
    }
}
