/*
 * Checks where CustomizeActivity gets a background picture: a gallery pick behind a storage
 * permission request, a camera capture through a FileProvider uri, or a preset from ThemeActivity.
 * It also covers the crop panel, rotation and the saved files. Results are fed back with
 * receiveResult. Inputs are JPEGs with a red left half and a blue right half, so turning and
 * cropping can be read from single pixels. Native graphics mode makes decoding and pixel reads
 * behave as on a device.
 */
package com.lantavel.template.activities;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.template.AppTestBase;
import com.lantavel.template.GlobalKeyboardSettings;
import com.lantavel.template.R;
import com.lantavel.template.UIApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Customize's background from gallery, camera and preset theme, the crop panel and the saved crop. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomizeBackgroundTest extends AppTestBase {

    private SettingsActivity settings;

    private ActivityController<CustomizeActivity> start() throws Exception {
        // Only the first start in a test sets up the keyboard and walks from MainActivity; later
        // starts reuse this SettingsActivity.
        if (settings == null) {
            setKeyboard(true, true);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            main.findViewById(R.id.customize_kb_layout).performClick();
            settings = follow(main, SettingsActivity.class);
        }
        settings.findViewById(R.id.btn_customize).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(CustomizeActivity.class.getName(), intent.getComponent().getClassName());
        // The controller is returned so the camera test can recreate the activity.
        return Robolectric.buildActivity(CustomizeActivity.class, intent).setup();
    }

    private CustomizeActivity open() throws Exception {
        return start().get();
    }

    // FileProvider caches its roots statically; each test has other temp dirs.
    @Before
    @After
    public void forgetFileProviderRoots() throws Exception {
        // Runs both before and after each test, so a cache filled by any earlier test is gone too;
        // the private field is reached by reflection and emptied.
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
    }

    private static void grant() {
        // With both granted, the gallery and camera buttons go straight to their intents without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
    }

    private static void await(BooleanSupplier done) throws Exception {
        // Up to 1000 rounds of a looper pass and a 10 ms sleep, about 10 s, for work finished on
        // other threads; the final assert fails if the condition never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static Bitmap bitmap(Activity a, int id) {
        return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private File jpeg(int w, int h, int orientation) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        // Left half red and right half blue, so where red lands shows how the picture was turned
        // or cropped.
        new Canvas(b).drawRect(w / 2f, 0, w, h, blue);
        File file = File.createTempFile("pick", ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The tag is written after encoding, so the pixels stay stored unrotated and only an
        // EXIF-aware decode turns them upright.
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return file;
    }

    private static void pick(CustomizeActivity a, File file) {
        a.findViewById(R.id.select_background_gallery).performClick();
        // Assumes granted permissions, so the click starts ACTION_PICK directly.
        IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static boolean red(int pixel) {
        // Thresholds instead of exact colours, because JPEG compression shifts pure red and blue
        // slightly.
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60;
    }

    @Test
    public void galleryAsksForStorageThenCropsPickedImageIntoSavedBackground() throws Exception {
        CustomizeActivity a = open();
        a.findViewById(R.id.select_background_gallery).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity; popping it leaves the
        // gallery intent next.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

        grant();
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, 0});
        IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // 3000×1600 tagged ROTATE_90 is 1600×3000 upright; the crop panel gets it at half size,
        // 800×1500.
        File photo = jpeg(3000, 1600, ExifInterface.ORIENTATION_ROTATE_90);
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        assertTrue(shown(a, R.id.crop_holder_layout));
        Bitmap crop = bitmap(a, R.id.crop_image_view);
        assertEquals(800, crop.getWidth());
        assertEquals(1500, crop.getHeight());

        a.findViewById(R.id.image_crop_done_btn).performClick();
        idle();
        assertFalse(shown(a, R.id.crop_holder_layout));
        Bitmap background = bitmap(a, R.id.select_background_image);
        // The saved crop is 720×485 in every test here, and (360, 10) is red because turning moved
        // the red half to the top.
        assertEquals(720, background.getWidth());
        assertEquals(485, background.getHeight());
        assertTrue(red(background.getPixel(360, 10)));
        RecyclerView filters = a.findViewById(R.id.filter_recycler);
        // The filter previews fill in later, so the test waits until the first one shows red too.
        await(() -> {
            ImageView preview = filters.getChildAt(0).findViewById(R.id.filter_image);
            return preview.getDrawable() instanceof BitmapDrawable
                    && red(((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(75, 5));
        });
        File dir = new File(a.getFilesDir(), a.getPackageName());
        // Both the cropped picture and the kept original are written under files/<package name>/
        // at 720×485.
        for (String name : new String[]{"keyboard_background.png", "keyboard_background_original.png"}) {
            Bitmap saved = BitmapFactory.decodeFile(new File(dir, name).getPath());
            assertEquals(720, saved.getWidth());
            assertEquals(485, saved.getHeight());
        }
    }

    @Test
    public void savedCropShowsAgainWhenCustomizeReopens() throws Exception {
        grant();
        CustomizeActivity a = open();
        pick(a, jpeg(400, 300, ExifInterface.ORIENTATION_NORMAL));
        a.findViewById(R.id.image_crop_done_btn).performClick();
        idle();
        a.findViewById(R.id.btn_done_customize).performClick();
        await(a::isFinishing);
        // The static follows the stored preference through UIApplication's listener, which copies
        // CUSTOM_IMAGE_LOCATION on each change.
        assertEquals(new File(new File(a.getFilesDir(), a.getPackageName()), "keyboard_background.png").getPath(),
                GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION);

        Bitmap background = bitmap(open(), R.id.select_background_image);
        assertEquals(720, background.getWidth());
        // A 400×300 picture with no rotation keeps red on the left and blue on the right of the
        // 720-wide crop.
        assertTrue(red(background.getPixel(10, 240)));
        assertFalse(red(background.getPixel(710, 240)));
    }

    @Test
    public void cameraPhotoWrittenThroughFileProviderReachesCropPanel() throws Exception {
        // Without this feature, the camera button only warns.
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        grant();
        // The second photo arrives after the system has recreated Customize while the camera ran.
        for (boolean recreated : new boolean[] {false, true}) {
            ActivityController<CustomizeActivity> customize = start();
            customize.get().findViewById(R.id.select_background_camera).performClick();
            IntentForResult camera = shadowOf(customize.get()).getNextStartedActivityForResult();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
            // The capture targets a content uri of the app's FileProvider, which the test fills
            // through the content resolver as a camera app would.
            Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            assertEquals("com.lantavel.template.provider", output.getAuthority());
            Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
            try (OutputStream out = context().getContentResolver().openOutputStream(output)) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // recreate destroys and rebuilds the activity, so the new instance must still find the
            // photo the old one asked for.
            CustomizeActivity a = recreated ? customize.recreate().get() : customize.get();
            // No result data: a camera given EXTRA_OUTPUT returns the picture only through that
            // uri.
            shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
            await(() -> shown(a, R.id.crop_holder_layout));
            assertEquals(300, bitmap(a, R.id.crop_image_view).getWidth());
            assertEquals(200, bitmap(a, R.id.crop_image_view).getHeight());
        }
    }

    @Test
    public void withoutCameraTheCameraButtonOnlyWarns() throws Exception {
        grant();
        CustomizeActivity a = open();
        a.findViewById(R.id.select_background_camera).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("You have no camera on your device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deniedStoragePermissionOffersAppSettingsInsteadOfCamera() throws Exception {
        shadowOf(context().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        CustomizeActivity a = open();
        a.findViewById(R.id.select_background_camera).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
        shadowOf(a).getNextStartedActivity();
        // -1 is PERMISSION_DENIED for write storage, which makes Customize show its dialog instead
        // of the camera.
        a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{0, -1});
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        Intent next = shadowOf(a).getNextStartedActivity();
        // The negative button opens this app's system details page, and nothing else is started
        // after it.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", next.getAction());
        assertEquals("package:" + a.getPackageName(), next.getDataString());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void presetThemeOpensCropWithItsBackgroundAndAppliesOverlayAndFont() throws Exception {
        CustomizeActivity a = open();
        a.findViewById(R.id.select_background_theme).performClick();
        // peek leaves the request queued for follow to pop, while the test keeps it for
        // receiveResult.
        Intent request = shadowOf(a).peekNextStartedActivityForResult().intent;
        ThemeActivity themes = follow(a, ThemeActivity.class);
        idle();
        RecyclerView grid = themes.findViewById(R.id.theme_recycler_view);
        // Row 1, which the assertions tie to bg_2, theme 6, letters_overlay_2 and the second font.
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.select_background_image).performClick();
        shadowOf(a).receiveResult(request, shadowOf(themes).getResultCode(), shadowOf(themes).getResultIntent());

        assertTrue(shown(a, R.id.crop_holder_layout));
        assertTrue(bitmap(a, R.id.crop_image_view).sameAs(BitmapFactory.decodeResource(a.getResources(), R.drawable.bg_2)));
        assertEquals(6, CustomizeActivity.currentTheme);
        assertTrue(bitmap(a, R.id.theme_buttons_overlay).sameAs(
                ((BitmapDrawable) a.getDrawable(R.drawable.theme_overlay_6)).getBitmap()));
        assertTrue(bitmap(a, R.id.font_color_overlay).sameAs(
                ((BitmapDrawable) a.getDrawable(R.drawable.letters_overlay_2)).getBitmap()));
        assertEquals(UIApplication.fonts.get(1).getFontId(), PreferenceManager.getDefaultSharedPreferences(a)
                .getInt(a.getString(R.string.selected_font_key), -1));
    }

    @Test
    public void cropAfterRotatingRightOrLeftIsTurned() throws Exception {
        grant();
        CustomizeActivity a = open();
        // Each case is a button, then the y of a red check and of a blue check: turning right puts
        // the red half on top (y 10), turning left puts it at the bottom (y 475).
        int[][] cases = {{R.id.rotate_right_btn, 10, 475}, {R.id.rotate_left_btn, 475, 10}};
        for (int[] c : cases) {
            pick(a, jpeg(200, 100, ExifInterface.ORIENTATION_NORMAL));
            a.findViewById(c[0]).performClick();
            a.findViewById(R.id.image_crop_done_btn).performClick();
            idle();
            Bitmap background = bitmap(a, R.id.select_background_image);
            assertTrue(red(background.getPixel(620, c[1])));
            assertFalse(red(background.getPixel(100, c[2])));
        }
    }

    @Test
    public void inSampleSizeHalvesWhileBothHalvesStayAboveRequest() {
        CustomizeActivity a = new CustomizeActivity();
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Halving goes on while both halves stay above 720: 4000×3000 halves to 2000×1500 and then
        // 1000×750, giving 4; 1442 gives 2 since 721 > 720; 1500×1440 stays at 1 since 720 is not
        // above 720.
        int[][] cases = {{4000, 3000, 4}, {720, 720, 1}, {1442, 1442, 2}, {1500, 1440, 1}, {1440, 1500, 1}, {2000, 500, 1}};
        for (int[] c : cases) {
            o.outWidth = c[0];
            o.outHeight = c[1];
            assertEquals(c[2], a.calculateInSampleSize(o, 720, 720));
        }
    }

    @Test
    public void decodeTurnsPictureUprightFromExifOrientation() throws Exception {
        CustomizeActivity a = Robolectric.buildActivity(CustomizeActivity.class).setup().get();
        // Each case is a tag and where red must land: 90° moves the red left half to the top, 180°
        // to the right, and 270° to the bottom.
        int[][] cases = {{ExifInterface.ORIENTATION_NORMAL, 10, 50}, {ExifInterface.ORIENTATION_ROTATE_90, 50, 10},
                {ExifInterface.ORIENTATION_ROTATE_180, 190, 50}, {ExifInterface.ORIENTATION_ROTATE_270, 50, 190}};
        for (int[] c : cases) {
            Bitmap b = a.decodeSampledBitmapFromResource(Uri.fromFile(jpeg(200, 100, c[0])), 720, 720, 1);
            // Turning by 90° or 270° swaps the sides, so the 200×100 source becomes 100 wide.
            assertEquals(c[1] == 50 ? 100 : 200, b.getWidth());
            assertTrue(red(b.getPixel(c[1], c[2])));
        }
    }
}
