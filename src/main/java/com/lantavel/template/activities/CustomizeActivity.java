/*
 * Lets the user design a custom keyboard look and previews it as three stacked layers: a
 * background bitmap, a theme button overlay and a coloured letters overlay. A background comes
 * from the camera, the gallery or a theme pick, passes through the crop view, and is then filtered
 * with GPUImage. Filters always start from the unfiltered original, so they never stack. Themes
 * listed as reward themes are unlocked by a reward video through ThaliaAdManager, and camera or
 * gallery use first needs both storage permissions. Pressing done writes both bitmaps into app
 * storage and the chosen theme, colour, font and opacity into the default preferences on a
 * background task, then finishes with RESULT_OK.
 */
package com.lantavel.template.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.lantavel.template.GlobalKeyboardSettings;
import com.lantavel.template.R;
import com.lantavel.template.SharedPreferencesCompat;
import com.lantavel.template.UIApplication;
import com.lantavel.template.adapters.FilterAdapter;
import com.lantavel.template.adapters.ThemeButtonAdapter;
import com.lantavel.template.helpers.ThaliaAdManager;
import com.lantavel.template.interfaces.FilterClickListener;
import com.lantavel.template.interfaces.ThemeButtonClickListener;
import com.lantavel.template.model.Font;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorBalanceFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFalseColorFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * Serves as the click listener for its own buttons and as the callback target for theme buttons,
 * filter thumbnails, reward videos and interstitials, so all of these flows meet in the shared
 * fields below.
 */
public class CustomizeActivity extends AppCompatActivity implements View.OnClickListener, ThemeButtonClickListener,
        FilterClickListener, ThaliaAdManager.IRewardVideoFinished, ThaliaAdManager.OnInterstitialClosed {

    /**
     * Holds the theme as a zero-based number stored as a string; onCreate adds one to get
     * currentTheme, and SaveCustomization subtracts one when it writes it back.
     */
    public static final String PREF_KEYBOARD_LAYOUT = "pref_keyboard_layout";

    /**
     * The order matters: onRequestPermissionsResult reads grantResults[0] and [1] and
     * permissions[0] and [1] by position, so both entries must stay in this order and count.
     */
    private static String[] PERMISSION_LIST = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Request code passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult.
     */
    private static int PERMISSION_REQUEST = 0;
    private static final int MODE_CAMERA = 0;
    private static final int MODE_GALLERY = 1;
    /**
     * Records which button asked for permissions, so a later grant can resume that action (camera
     * or gallery) without a second tap.
     */
    private int MODE_SELECTED = MODE_CAMERA;

    /**
     * True once both storage permissions are granted, or below Android M where they are granted at
     * install; camera and gallery clicks check it before opening anything.
     */
    private boolean appIsUsable;

    /**
     * Request codes that let onActivityResult tell the four child flows apart.
     */
    private final int CAMERA_REQUEST_CODE = 100;
    private final int GALLERY_REQUEST_CODE = 101;
    private final int FONT_REQUEST_CODE = 102;
    private final int THEME_REQUEST_CODE = 103;

    /**
     * Default preferences shared by the whole screen; the single editor is reused for the theme
     * result and for the final save.
     */
    SharedPreferences sp;
    SharedPreferences.Editor editor;

    /**
     * Static, so the chosen theme and both bitmaps outlive this instance. originalImage is the
     * unfiltered crop, and finalImage is the bitmap with the current filter applied.
     */
    public static int currentTheme;
    public static Bitmap originalImage;
    public static Bitmap finalImage;

    ProgressDialog progressDialog;
    ImageView pickColorImage;
    ImageView fontButton;
    ImageView galleryButton;
    ImageView cameraButton;
    ImageView keyboardBackground;
    ImageView keyboardLettersOverlay;
    ImageView keyboardThemeOverlay;

    /**
     * Tints the letters drawable with the chosen colour; it is rebuilt whenever the colour or the
     * font changes.
     */
    ColorFilter letterColorFilter;
    Drawable lettersDrawable;

    Typeface typeface;

    /**
     * ARGB colour of the letters, read from COLOR_PICKER_COLOR at start and replaced when the
     * picker's OK is pressed.
     */
    int color = Color.WHITE;

    /**
     * Alpha from 0 to 255 for the theme overlay, driven by the seek bar and reapplied whenever
     * applyTheme loads a new overlay.
     */
    private int opacityValue = 255;
    private SeekBar seekBar;

    private ImageView themeImage;

    RelativeLayout doneButton;
    RelativeLayout cropHolder;
    private RelativeLayout themeHolder;

    RecyclerView buttonRecyclerView;
    private ThemeButtonAdapter mThemeButtonAdapter;

    RecyclerView filterRecyclerView;
    FilterAdapter mFilterAdapter;

    TextView fontColorText;
    TextView buttonShapeText;
    TextView backgroundText;
    TextView btnDoneText;

    ImageView cropDoneBtn;
    ImageView cropRotateLeftBtn;
    ImageView cropRotateRightBtn;

    private GPUImage mGpuImage;

    CropImageView cropImageView;

    View header;
    ImageView headerBackBtn;

    ImageView themeButton;

    Drawable themeOverlay;

    /**
     * Theme positions, as strings, that need a watched reward video before they can be used.
     */
    private ArrayList<String> rewardVideoThemes;
    private ArrayList<Font> fonts;

    /**
     * imagePath is the saved filtered background that becomes CUSTOM_IMAGE_LOCATION;
     * originalImagePath is its unfiltered twin; currentPhotoPath is the file the camera writes
     * into.
     */
    String originalImagePath;
    String imagePath;
    String currentPhotoPath;

    private int numberOfFont;

    /**
     * Filter list whose index equals the FilterAdapter position, so onFilterClick can look a
     * filter up directly by the clicked position.
     */
    ArrayList<GPUImageFilter> category1Filters;


    /**
     * Handles the answer to the storage permission request: on denial it marks the screen unusable
     * and may point the user to settings; on a grant it resumes the camera or gallery action that
     * was asked for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results for other request codes are ignored here.
        if (requestCode == PERMISSION_REQUEST) {
            // Entered when exactly two results came back and at least one of them is a denial.
            if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_DENIED || grantResults[1] == PackageManager.PERMISSION_DENIED)) {

                appIsUsable = false;

                // With both rationale flags false right after a denial, the system will not show
                // the prompt again, so the only way left is the app's settings page.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[1])) {

                    // user has selected never ask again
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);

                    builder.setTitle(getString(R.string.permission_have_to));
                    // Opens the app details screen in settings as a new task that is kept out of
                    // history and recents.
                    builder.setNegativeButton("Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.addCategory(Intent.CATEGORY_DEFAULT);
                            intent.setData(Uri.parse("package:" + getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    });
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.create().show();
                }
            } else if (grantResults.length == 2 && (grantResults[0] == PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Log.v("PERMISSION_TEST", "wams instantiate 1");
                // MODE_SELECTED was set by the click that triggered the request, so the pending
                // action continues from here.
                appIsUsable = true;

                if (MODE_SELECTED == MODE_CAMERA) {
                    openCamera();
                } else {
                    openGallery();
                }
            }
        }
    }


    /**
     * Asks for both storage permissions; if either one was refused before, an explanation dialog
     * comes first and its OK button makes the same request.
     */
    private void requestPermissions() {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.permission_have_to));

            builder.setPositiveButton(getString(R.string.dialog_ok_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(
                            CustomizeActivity.this,
                            PERMISSION_LIST,
                            PERMISSION_REQUEST);
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        } else {
            // No earlier refusal is recorded, so the system prompt is shown straight away.
            ActivityCompat.requestPermissions(
                    this,
                    PERMISSION_LIST,
                    PERMISSION_REQUEST);
        }
    }


    /**
     * Loads preferences, filters, the ad state and the stored theme, then builds the views;
     * fillImageFilters must run before initializeViews, because the filter adapter takes
     * category1Filters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customize);
        // Restores the camera target path so that a camera result arriving after recreation can
        // still find its file.
        if (savedInstanceState != null) {
            currentPhotoPath = savedInstanceState.getString("currentPhotoPath");
        }


        sp = PreferenceManager.getDefaultSharedPreferences(this);
        editor = sp.edit();

        mGpuImage = new GPUImage(this);

        rewardVideoThemes = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.reward_video_themes)));

        fonts = UIApplication.fonts;

        fillImageFilters();


        // For example, a stored value "0" gives currentTheme 1, which selects the drawable
        // theme_overlay_1 and the preview btn1_preview.
        currentTheme = Integer.parseInt(sp.getString(PREF_KEYBOARD_LAYOUT, "0")) + 1;

        // Both storage permissions must be granted for camera and gallery to open directly;
        // otherwise a click goes through requestPermissions first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                appIsUsable = true;
            } else {
                appIsUsable = false;
            }
        } else {
            appIsUsable = true;
        }

        ThaliaAdManager.getInstance().setContext(getApplicationContext());

        // Scans theme numbers from 16 up to number_of_themes minus one and preloads a single
        // reward video as soon as one of them is not yet unlocked; the break stops it from loading
        // again.
        for (int i = 16; i < getResources().getInteger(R.integer.number_of_themes); i++) {
            boolean isPurchased = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("KEY_THEME_" + i, false);
            if (!isPurchased) {
                ThaliaAdManager.getInstance().loadRewardVideo();
                break;
            }
        }

        // Runs last, since it reads currentTheme, fonts, category1Filters and the preferences
        // loaded above.
        initializeViews();
    }

    /**
     * Dismisses a progress dialog that is still showing so that no dialog stays tied to the
     * destroyed window.
     */
    @Override
    public void onDestroy() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        super.onDestroy();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * The camera may outlive this activity; the photo path is kept for the recreated one.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("currentPhotoPath", currentPhotoPath);
    }

    /**
     * Finds and wires every view, restores colour, font, opacity and background from preferences,
     * and builds both recycler adapters.
     */
    private void initializeViews() {

        typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");

        fontColorText = findViewById(R.id.font_color_text);
        fontColorText.setTypeface(typeface);

        themeHolder = findViewById(R.id.theme_holder);
        themeHolder.setVisibility(View.GONE);

        themeImage = findViewById(R.id.theme_image);
        themeImage.setOnClickListener(this);

        buttonRecyclerView = findViewById(R.id.button_recycler_view);
        buttonRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Four columns of theme buttons.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The item at position 8 fills all four columns, so positions 0 to 7 make two full
                // rows and position 8 sits alone on the third.
                return position == 8 ? 4 : 1;
            }
        });
        buttonRecyclerView.setLayoutManager(gridLayoutManager);
        mThemeButtonAdapter = new ThemeButtonAdapter(this, this);
        buttonRecyclerView.setAdapter(mThemeButtonAdapter);

        // Marks the stored theme as selected and scrolls to it so that it is visible when the
        // screen opens.
        mThemeButtonAdapter.setSelectedTheme(currentTheme);
        Log.v("BTN_TEST", "set adapter to: " + currentTheme);

        buttonRecyclerView.scrollToPosition(currentTheme);

        buttonShapeText = findViewById(R.id.pick_button_text);
        buttonShapeText.setTypeface(typeface);

        backgroundText = findViewById(R.id.select_background_text);
        backgroundText.setTypeface(typeface);

        btnDoneText = findViewById(R.id.btn_done_text);
        btnDoneText.setTypeface(typeface);

        header = findViewById(R.id.header);
        headerBackBtn = header.findViewById(R.id.back_button);
        headerBackBtn.setOnClickListener(this);

        pickColorImage = findViewById(R.id.font_color_image);
        pickColorImage.setOnClickListener(this);

        // An invalid or non-colour stored string makes parseColor throw, and the letters then fall
        // back to white.
        try {
            color = Color.parseColor(sp.getString("COLOR_PICKER_COLOR", "#ffffff"));
        } catch (Exception e) {
            color = Color.WHITE;
        }

        // Picks the letters drawable for the font whose id matches FONT_VALUE, using the first
        // font's id as the default; if none match, lettersDrawable stays null.
        for (int i = 0; i < fonts.size(); i++) {
            if (sp.getInt("FONT_VALUE", fonts.get(0).getFontId()) == (fonts.get(i).getFontId())) {
                // The part after the first underscore of the font name becomes the drawable
                // suffix, so a name whose second part is "2" maps to letters_overlay_2.
                String[] font_id = fonts.get(i).getNameOfFont().split("_");
                String number = font_id[1];
                String letters_font = "letters_overlay_" + number;
                lettersDrawable = getDrawable(getResources().getIdentifier(letters_font, "drawable", getPackageName()));
            }
        }

        // When no font matched, lettersDrawable is null and the catch leaves the letters without a
        // tint instead of failing.
        try {
            letterColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            lettersDrawable.setColorFilter(letterColorFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        pickColorImage.setColorFilter(color);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int scaleWidth = displayMetrics.widthPixels;

        fontButton = findViewById(R.id.select_keyboard_font);
        fontButton.setOnClickListener(this);

        galleryButton = findViewById(R.id.select_background_gallery);
        galleryButton.setOnClickListener(this);

        cameraButton = findViewById(R.id.select_background_camera);
        cameraButton.setOnClickListener(this);

        themeButton = findViewById(R.id.select_background_theme);
        themeButton.setOnClickListener(this);

        keyboardBackground = findViewById(R.id.select_background_image);
        keyboardThemeOverlay = findViewById(R.id.theme_buttons_overlay);
        keyboardLettersOverlay = findViewById(R.id.font_color_overlay);

        // The overlay is looked up by name, so currentTheme must match an existing
        // theme_overlay_<n> drawable or getDrawable receives an id of 0.
        String theme_overlay = "theme_overlay_" + currentTheme;

        themeOverlay = getDrawable(getResources().getIdentifier(theme_overlay, "drawable", getPackageName()));
        // The overlay starts with the saved opacity, the same value the seek bar is set to further
        // down.
        themeOverlay.setAlpha(sp.getInt("OPACITY_VALUE", 255));
        keyboardThemeOverlay.setImageDrawable(themeOverlay);

        // Shows the small preview of the current theme on the button that opens the theme picker.
        Glide.with(this)
                .asDrawable()
                .load(getResources().getIdentifier("btn" + currentTheme + "_preview", "drawable", getPackageName()))
                .into(themeImage);

        keyboardLettersOverlay.setImageDrawable(lettersDrawable);

        doneButton = findViewById(R.id.btn_done_customize);
        doneButton.setOnClickListener(this);

        cropHolder = findViewById(R.id.crop_holder_layout);
        cropHolder.setVisibility(View.GONE);

        cropDoneBtn = findViewById(R.id.image_crop_done_btn);
        cropRotateLeftBtn = findViewById(R.id.rotate_left_btn);
        cropRotateRightBtn = findViewById(R.id.rotate_right_btn);

        cropDoneBtn.setOnClickListener(this);
        cropRotateLeftBtn.setOnClickListener(this);
        cropRotateRightBtn.setOnClickListener(this);

        cropImageView = findViewById(R.id.crop_image_view);

        // Runs after getCroppedImageAsync: the crop becomes both the original and the filtered
        // bitmap, the filter thumbnails are refreshed, and both files are written at once.
        cropImageView.setOnCropImageCompleteListener(new CropImageView.OnCropImageCompleteListener() {
            @Override
            public void onCropImageComplete(CropImageView view, CropImageView.CropResult result) {
                // Both bitmaps are scaled to a fixed 720 by 485 with no filtering, so filters and
                // saved files always work on that size whatever shape was cropped.
                finalImage = Bitmap.createScaledBitmap(result.getBitmap(), 720, 485, false);
                originalImage = Bitmap.createScaledBitmap(result.getBitmap(), 720, 485, false);
                keyboardBackground.setImageBitmap(finalImage);
                mFilterAdapter.setPhoto(originalImage);
                setStoredImage();
            }
        });

        // Cleared first, so if no stored files are found both paths remain empty.
        imagePath = "";
        originalImagePath = "";
        // Must run before the FilterAdapter is built, since it sets originalImage, the photo the
        // thumbnails are drawn from.
        getStoredImage();

        filterRecyclerView = findViewById(R.id.filter_recycler);
        filterRecyclerView.setItemAnimator(new DefaultItemAnimator());
        filterRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        mFilterAdapter = new FilterAdapter(this, category1Filters, originalImage, this);
        filterRecyclerView.setAdapter(mFilterAdapter);

        seekBar = findViewById(R.id.opacity_seek_bar);

        seekBar.setMax(255);
        // Seek bar range matches the 0 to 255 alpha range; the assignment also seeds opacityValue
        // from preferences.
        seekBar.setProgress(opacityValue = sp.getInt("OPACITY_VALUE", 255));

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // Each move updates opacityValue at once, which SaveCustomization later persists,
                // and reassigns the drawable so the preview redraws.
                opacityValue = i;
                themeOverlay.setAlpha(i);
                keyboardThemeOverlay.setImageDrawable(themeOverlay);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Loads the background bitmaps from app files when GlobalKeyboardSettings has a non-empty
     * custom location; otherwise it uses the bundled default_bg for both.
     */
    private void getStoredImage() {
        if (!GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION.equalsIgnoreCase("")) {

            File mainDirectory = getFilesDir();
            // Files live in a folder named after the package inside the app's private files
            // directory, the same folder setStoredImage writes to.
            File finalDirectory = new File(mainDirectory.getAbsolutePath() + File.separator + getPackageName());
            if (!finalDirectory.exists()) {
                finalDirectory.mkdirs(); // create images folder
            }

            // The filtered background; when it exists it is shown and its path is kept for the
            // next save.
            File photoFile = new File(finalDirectory, "keyboard_background.png");
            if (photoFile.exists()) { //check if file exists
                finalImage = BitmapFactory.decodeFile(photoFile.getAbsolutePath());
                keyboardBackground.setImageBitmap(finalImage);
                imagePath = photoFile.getAbsolutePath();
                Log.v("CROP_TEST", "file exists");
            } else {
                imagePath = "";
                Log.v("CROP_TEST", "file doesn't exist");
            }

            // The unfiltered background that filters start from.
            File originalPhotoFile = new File(finalDirectory, "keyboard_background_original.png");
            if (originalPhotoFile.exists()) { //check if file exists
                originalImage = BitmapFactory.decodeFile(originalPhotoFile.getAbsolutePath());
                originalImagePath = originalPhotoFile.getAbsolutePath();
                Log.v("CROP_TEST", "file exists");
            } else {
                originalImagePath = "";
                // Without an original file the filtered bitmap stands in for it, and the bundled
                // default is used only when neither file exists.
                if (finalImage != null) {
                    originalImage = finalImage;
                } else {
                    originalImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_bg);
                }
                Log.v("CROP_TEST", "file doesn't exist");
            }
        } else {
            // The preview shows the unscaled default, while finalImage is scaled to the same 720
            // by 485 size that cropping produces.
            finalImage = BitmapFactory.decodeResource(getResources(), R.drawable.default_bg);
            originalImage = finalImage;
            finalImage = Bitmap.createScaledBitmap(finalImage, 720, 485, false);
            keyboardBackground.setImageBitmap(originalImage);
        }
    }

    /**
     * Writes finalImage and originalImage as two PNG files in the shared folder and updates
     * imagePath and originalImagePath; each is skipped when its bitmap is null. It runs from the
     * crop callback and from SaveCustomization's background thread.
     */
    private void setStoredImage() {

        if (finalImage != null) {

            File mainDirectory = getFilesDir();
            File finalDirectory = new File(mainDirectory.getAbsolutePath() + File.separator + getPackageName());
            if (!finalDirectory.exists()) {
                finalDirectory.mkdirs(); // create images folder
            }

            File photoFile = new File(finalDirectory, "keyboard_background.png");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(photoFile);
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                finalImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

                // Set only after the write succeeds; SaveCustomization stores this path as
                // CUSTOM_IMAGE_LOCATION.
                imagePath = photoFile.getAbsolutePath();
                Log.v("SET_BACKGROUND_TEST", "location saved in editor!");

                // Asks the media scanner to index the new file; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(this, new String[]{photoFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception e) {
                Log.e("CROP_TEST", e.toString());
            }
        }

        // Same steps as above for the unfiltered copy, with its own try so a failure in one write
        // does not stop the other.
        if (originalImage != null) {
            File mainDirectory = getFilesDir();
            File finalDirectory = new File(mainDirectory.getAbsolutePath() + File.separator + getPackageName());
            if (!finalDirectory.exists()) {
                finalDirectory.mkdirs(); // create images folder
            }

            File originalPhotoFile = new File(finalDirectory, "keyboard_background_original.png");
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(originalPhotoFile);
                originalImage.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
                fileOutputStream.flush();
                fileOutputStream.close();

                originalImagePath = originalPhotoFile.getAbsolutePath();
                Log.v("SET_BACKGROUND_TEST", "location saved in editor!");

                MediaScannerConnection.scanFile(this, new String[]{originalPhotoFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
            } catch (Exception e) {
                Log.e("CROP_TEST", e.toString());
            }
        }
    }

    /**
     * Opens a colour wheel that starts at the current colour; only the OK button changes anything,
     * and live selections and cancel are ignored.
     */
    private void openColorPickerDialog() {
        ColorPickerDialogBuilder
                .with(this)
                .setTitle("")
                .initialColor(color)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(11)
                .lightnessSliderOnly()
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int selectedColor) {
                    }
                })
                .setPositiveButton(getString(R.string.dialog_ok_text), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // Keeps the choice in the field that SaveCustomization later writes as
                        // COLOR_PICKER_COLOR.
                        color = selectedColor;
                        displayColor();
                    }
                })
                .setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build()
                .show();
    }

    /**
     * Applies the current colour to the picker icon and, as a SRC_ATOP tint, to the letters
     * overlay; a null letters drawable is caught so the icon still changes.
     */
    void displayColor() {
        pickColorImage.setColorFilter(color);
        try {
            letterColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            lettersDrawable.setColorFilter(letterColorFilter);
            keyboardLettersOverlay.setImageDrawable(lettersDrawable);
        } catch (NullPointerException npe) {
            npe.printStackTrace();
        }
    }

    /**
     * Opens an image picker whose result arrives in onActivityResult under GALLERY_REQUEST_CODE.
     */
    void openGallery() {
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            startActivityForResult(intent, GALLERY_REQUEST_CODE);
        } catch (Exception e) {
            // no gallery application on device
            try {
                // Fallback when no app handles ACTION_PICK: a chooser over ACTION_GET_CONTENT with
                // the same request code.
                Intent galleryIntent = new Intent();
                galleryIntent.setType("image/*");
                galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), GALLERY_REQUEST_CODE);
            } catch (Exception e2) {
                Toast.makeText(getApplicationContext(), "An error has occured. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Starts the camera with a FileProvider URI to a fresh file, so the full photo is written to
     * currentPhotoPath and not returned in the result intent.
     */
    void openCamera() {
        if (hasCamera()) {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Create the File where the photo should go
            File photoFile = null;
            try {
                // A failed file creation leaves photoFile null, and the camera then does not start
                // at all.
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
            }

            // Continue only if the File was successfully created
            if (photoFile != null) {

                // The authority is the package name plus ".provider", so it has to match the
                // provider declared for this app.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getPackageName() + ".provider",
                        photoFile);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, CAMERA_REQUEST_CODE);
            }
        } else {
            Toast.makeText(getApplicationContext(), "You have no camera on your device.", Toast.LENGTH_LONG).show();
        }
    }

    // here to check if user device has camera
    public boolean hasCamera() {
        return (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY));
    }

    /**
     * Creates a uniquely named empty JPEG in the app's external pictures folder and remembers its
     * path for the camera result.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds its own characters between prefix and suffix, so two photos taken in
        // the same second still get different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remember the path for the camera result
        currentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Back first closes the theme picker if it is open, and finishes only on a second press.
     */
    @Override
    public void onBackPressed() {
        if (themeHolder.getVisibility() == View.VISIBLE) {
            themeHolder.setVisibility(View.GONE);
        } else {
            finish();
        }
    }

    /**
     * Routes clicks by view id to the flows for colour, font, background source, crop controls,
     * theme picker and save.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                // showInterstitial returning false means no ad is shown, so the screen finishes
                // here; otherwise interstitialClosed finishes it once the ad of type Back is
                // closed.
                if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), this)) {
                    finish();
                }
                break;
            case R.id.font_color_image:
                openColorPickerDialog();
                break;
            case R.id.select_keyboard_font:
                startActivityForResult(new Intent(this, FontActivity.class), FONT_REQUEST_CODE);
                break;
            case R.id.select_background_camera:

                // Without permissions the mode is remembered and the request made; a grant then
                // opens the camera from onRequestPermissionsResult.
                if (appIsUsable) {
                    openCamera();
                } else {
                    MODE_SELECTED = MODE_CAMERA;
                    requestPermissions();
                }
                break;
            case R.id.select_background_gallery:

                if (appIsUsable) {
                    openGallery();
                } else {
                    MODE_SELECTED = MODE_GALLERY;
                    requestPermissions();
                }
                break;
            case R.id.select_background_theme:
                startActivityForResult(new Intent(this, ThemeActivity.class), THEME_REQUEST_CODE);
                break;
            case R.id.image_crop_done_btn:
                // The crop result arrives later in the OnCropImageCompleteListener set in
                // initializeViews; the crop panel is hidden right away.
                cropImageView.getCroppedImageAsync();
                cropHolder.setVisibility(View.GONE);
                break;
            case R.id.rotate_left_btn:
                // Rotates the image in the crop view by a quarter turn, negative to the left and
                // positive to the right.
                cropImageView.rotateImage(-90);
                break;
            case R.id.rotate_right_btn:
                cropImageView.rotateImage(90);
                break;
            case R.id.theme_image:
                themeHolder.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_done_customize:
                // Saving runs on a background task that finishes this screen when it is done.
                new SaveCustomization().execute();
                break;
        }
    }

    /**
     * Handles only successful results; each branch feeds the crop view, the letters overlay or the
     * theme so that the preview shows the new choice.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // use camera to select photo
                case CAMERA_REQUEST_CODE:
                    try {
                        // refresh gallery so that the photo taken will be displayed in gallery
                        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        // currentPhotoPath was set in createImageFile and restored in onCreate if
                        // the activity was recreated while the camera was open.
                        File f = new File(currentPhotoPath);
                        Uri contentUri = Uri.fromFile(f);
                        mediaScanIntent.setData(contentUri);
                        this.sendBroadcast(mediaScanIntent);

                        // Glide decodes the photo off the main thread; the crop panel appears only
                        // when the bitmap is ready.
                        Glide.with(this)
                                .asBitmap()
                                .load(contentUri)
                                .into(new CustomTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                        Log.v("BITMAP_DECODE_TEST", "" + bitmap.getWidth() + "x" + bitmap.getHeight());
                                        cropHolder.setVisibility(View.VISIBLE);
                                        cropImageView.setImageBitmap(bitmap);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                    }
                                });
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_LONG).show();
                    }
                    break;
                // use gallery to select photo
                case GALLERY_REQUEST_CODE:
                    try {
                        // Type 1 makes the decoder read EXIF orientation from the path resolved
                        // through getPath; the bitmap is downsampled toward 720 by 720 before
                        // cropping.
                        Bitmap bitmap = decodeSampledBitmapFromResource(data.getData(), 720, 720, 1);
                        cropHolder.setVisibility(View.VISIBLE);
                        cropImageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(getApplicationContext(), "Please try again.", Toast.LENGTH_LONG).show();
                    }
                    break;
                case FONT_REQUEST_CODE:
                    // Looks up the font stored under selected_font_key and swaps in its letters
                    // drawable, using the same name rule as initializeViews.
                    for (int i = 0; i < fonts.size(); i++) {
                        if (sp.getInt(getString(R.string.selected_font_key), fonts.get(0).getFontId())
                                == (fonts.get(i).getFontId())) {

                            String letters_font = "letters_overlay_" + fonts.get(i).getNameOfFont().split("_")[1];
                            lettersDrawable = AppCompatResources.getDrawable(this,
                                    getResources().getIdentifier(letters_font, "drawable", getPackageName()));
                        }
                    }

                    // Reapplies the current tint, because the new drawable arrives without the
                    // colour filter.
                    try {
                        letterColorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        lettersDrawable.setColorFilter(letterColorFilter);
                        keyboardLettersOverlay.setImageDrawable(lettersDrawable);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case THEME_REQUEST_CODE:
                    // A theme result brings a background drawable id, a theme overlay position and
                    // a letters drawable name; a zero id or a missing name means that value is
                    // absent.
                    int keyboardBg = data.getIntExtra(getString(R.string.keyboard_background_key), 0);
                    int keyboardTheme = data.getIntExtra(getString(R.string.keyboard_theme_overlay_key), 0);
                    String keyboardFont = data.getStringExtra(getString(R.string.keyboard_letters_overlay_key));

                    // All three values are needed; with any one missing the whole result is
                    // ignored.
                    if (keyboardBg != 0 && keyboardTheme != 0 && keyboardFont != null) {
                        cropHolder.setVisibility(View.VISIBLE);
                        Bitmap bitmapBg = BitmapFactory.decodeResource(getResources(), keyboardBg);
                        cropImageView.setImageBitmap(bitmapBg);
                        applyTheme(keyboardTheme);
                        // Also remembered as the pending theme position, the same field the reward
                        // flow uses.
                        tempThemePosition = keyboardTheme;

                        // The third underscore-separated part of the name, minus one, is the
                        // font's index: a name like letters_overlay_3 gives index 2.
                        int indexOfFont = Integer.parseInt(keyboardFont.split("_")[2]) - 1;
                        editor.putInt(getString(R.string.selected_font_key), UIApplication.fonts.get(indexOfFont).getFontId());
                        editor.apply();
                        lettersDrawable = AppCompatResources.getDrawable(this,
                                getResources().getIdentifier(keyboardFont, "drawable", getPackageName()));
                        keyboardLettersOverlay.setImageDrawable(lettersDrawable);
                    }
                    break;
            }
        }
    }

    /**
     * Resolves a content URI to a file path through the media DATA column; an empty cursor returns
     * null, and any exception falls back to the URI's own path.
     */
    public String getPath(Uri uri) {
        // get the real path of resource
        String filePath = null;
        try {
            String[] proj = new String[]{MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(uri,
                    proj, null, null, null);
            if (cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                filePath = cursor.getString(column_index);
            }

            cursor.close();
        } catch (Exception ex) {
            filePath = uri.getPath();
        }
        return filePath;
    }

    /**
     * Reads the image bytes once, works out a power-of-two sample size from the bounds alone,
     * decodes at that size, and then rotates by the EXIF orientation.
     */
    public Bitmap decodeSampledBitmapFromResource(Uri res, int reqWidth, int reqHeight, int type) throws IOException {

        // Type 1 means a gallery URI resolved with getPath; any other type reads EXIF from the
        // camera file.
        String bmpPath = type == 1 ? getPath(res) : currentPhotoPath;
        // rotate if necessary
        int rotationAngle = 1;
        try {
            ExifInterface ei = new ExifInterface(bmpPath);
            Log.v("ROTATION_TEST", "res.getPath() = " + res.getPath());
            String orientString = ei.getAttribute(ExifInterface.TAG_ORIENTATION);
            // Starts at 1, the value of ORIENTATION_NORMAL, and any read or parse failure also
            // ends as normal, which means no rotation.
            rotationAngle = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
        } catch (Exception e) {
            rotationAngle = ExifInterface.ORIENTATION_NORMAL;
        }

        // The stream is read into memory so the bytes can be decoded twice, once for bounds and
        // once for pixels.
        InputStream is = getContentResolver().openInputStream(res);
        byte[] inputData = convertInputStreamToByteArray(is);
        is.close();

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled in and no pixels are
        // allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(inputData, 0, inputData.length, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        // Only the three pure rotations are mapped to degrees; flipped or transposed orientations
        // stay at 0 and are returned unrotated.
        int rotate = 0;
        switch (rotationAngle) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                rotate = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                rotate = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                rotate = 270;
                break;
        }

        Log.v("ROTATION_TEST", "rotation angle = " + rotate);
        Bitmap bmp = BitmapFactory.decodeByteArray(inputData, 0, inputData.length, options);
        if (rotate == 0) {
            return bmp;
        } else {
            // Rotates around the origin into a new bitmap; createBitmap places the result so that
            // it starts at 0,0.
            Matrix mat = new Matrix();
            mat.postRotate(rotate);
            return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), mat, true);
        }
    }

    /**
     * Doubles the sample size while half of each dimension divided by it stays above the requested
     * size. For 4000 by 3000 against 720 by 720: halves 2000 and 1500 allow 2, then 1000 and 750
     * allow 4, then 750 is not above 720, so 4 is returned and the decoded size is about 1000 by
     * 750.
     */
    public int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        Log.v("CROP_TEST", "" + width + "x" + height);

        // An image that already fits in both dimensions keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        Log.v("CROP_TEST", "inSampleSize = " + inSampleSize);

        return inSampleSize;
    }

    /**
     * Returns null when reading fails, so callers must expect null instead of an empty array. The
     * stream is closed here only on success; decodeSampledBitmapFromResource closes it either way.
     */
    public static byte[] convertInputStreamToByteArray(InputStream inputStream) {
        byte[] bytes = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int bytesRead;
            // Copies in 1 KB chunks until read returns -1 at end of stream.
            while ((bytesRead = inputStream.read(buffer)) != -1) {
                bos.write(buffer, 0, bytesRead);
            }
            bos.flush();
            bos.close();
            inputStream.close();

            bytes = bos.toByteArray();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bytes;
    }

    @Override
    public void themeButtonClicked(int position) {
        themeHolder.setVisibility(View.GONE);
        // rewardVideoThemes holds the positions, as strings, that need a watched reward video.
        // Such a theme is applied directly only once KEY_THEME_<position> is true in the
        // package-named preferences.
        if (rewardVideoThemes.contains(String.valueOf(position))) {
            boolean isPurchased = getSharedPreferences(getPackageName(), MODE_PRIVATE).getBoolean("KEY_THEME_" + position, false);
            if (!isPurchased) {
                // If no video has loaded yet, the theme stays locked and a warning is shown.
                if (ThaliaAdManager.getInstance().isRewardVideoLoaded()) {
                    tempThemePosition = position;
                    ThaliaAdManager.getInstance().showRewardVideo(this, this);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.no_video_warning), Toast.LENGTH_SHORT).show();
                }
            } else {
                applyTheme(position);
            }
        } else {
            applyTheme(position);
        }

        // Whichever branch ran, the clicked position is kept as the pending theme for
        // onRewardVideoFinished.
        tempThemePosition = position;
    }

    /**
     * Makes a theme current: it updates the adapter selection and the static currentTheme, loads
     * theme_overlay_<position> and btn<position>_preview by name, and keeps the current opacity.
     */
    private void applyTheme(int position) {
        mThemeButtonAdapter.setSelectedTheme(position);
        currentTheme = position;
        Log.v("BTN_TEST", "set theme: " + currentTheme);
        themeOverlay = AppCompatResources.getDrawable(this,
                getResources().getIdentifier("theme_overlay_" + position, "drawable", getPackageName()));
        // A freshly loaded drawable has full alpha, so the seek bar value is applied again here.
        themeOverlay.setAlpha(opacityValue);
        keyboardThemeOverlay.setImageDrawable(themeOverlay);
        Glide.with(this)
                .asDrawable()
                .load(getResources().getIdentifier("btn" + position + "_preview", "drawable", getPackageName()))
                .into(themeImage);
    }

    /**
     * Persists the customization off the main thread behind a modal progress dialog, then returns
     * RESULT_OK and closes the screen.
     */
    private class SaveCustomization extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the user cannot leave while the files and preferences are being
            // written.
            progressDialog = new ProgressDialog(CustomizeActivity.this);
            progressDialog.setMessage("Almost done.");
            progressDialog.setCancelable(false);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);

            System.gc();

            try {
                if (progressDialog != null) {
                    if (progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    progressDialog = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reports success to the caller and ends the screen once the save task is done.
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {

            // Runs first so that imagePath holds the path of the file just written before it is
            // stored below.
            setStoredImage();

            // The keys are first set to blank values and applied, and then set to the current
            // values and applied a second time.
            editor.putString("CUSTOM_IMAGE_LOCATION", "");
            editor.putString("COLOR_PICKER_COLOR", "");
            editor.putInt("FONT_VALUE", 0);
            editor.putInt("OPACITY_VALUE", 0);

            SharedPreferencesCompat.apply(editor);

            editor.putString("CUSTOM_IMAGE_LOCATION", imagePath);
            // Stored zero-based again: a currentTheme of 3 is saved as "2".
            editor.putString(PREF_KEYBOARD_LAYOUT, String.valueOf(CustomizeActivity.currentTheme - 1));
            // The int is formatted as unsigned hex, so an opaque colour keeps its alpha byte:
            // Color.WHITE becomes "#FFFFFFFF", which parseColor reads back as ARGB.
            editor.putString("COLOR_PICKER_COLOR", String.format("#%06X", color));
            // Copies the font picked through FontActivity or a theme from selected_font_key into
            // FONT_VALUE, with the first font's id as the default.
            editor.putInt("FONT_VALUE", sp.getInt(getString(R.string.selected_font_key),
                    UIApplication.fonts.get(0).getFontId()));
            editor.putInt("OPACITY_VALUE", opacityValue);

            Log.v("SET_BACKGROUND_TEST", "do in bg");

            SharedPreferencesCompat.apply(editor);

            return null;
        }
    }

    /**
     * Theme position waiting for a reward video; it is set on each theme click and on a theme
     * result, and reset to 0 after a rewarded view.
     */
    private int tempThemePosition = 0;

    /**
     * Applies the clicked filter to the unfiltered originalImage, so each click replaces the
     * previous effect instead of adding to it.
     */
    @Override
    public void onFilterClick(int position) {
        mGpuImage.setFilter(category1Filters.get(position));
        // The result becomes finalImage, which setStoredImage writes as the keyboard background on
        // save.
        finalImage = mGpuImage.getBitmapWithFilterApplied(originalImage);
        keyboardBackground.setImageBitmap(finalImage);
    }

    /**
     * After a rewarded view the pending theme is stored as unlocked under KEY_THEME_<position> in
     * the package-named preferences, so themeButtonClicked applies it directly from then on, and
     * it is applied now; an unrewarded view changes nothing.
     */
    @Override
    public void onRewardVideoFinished(boolean isRewarded) {
        if (isRewarded) {
            getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("KEY_THEME_" + tempThemePosition, true).apply();
            mThemeButtonAdapter.setSelectedTheme(tempThemePosition);
            applyTheme(tempThemePosition);
            tempThemePosition = 0;
        }
    }

    /**
     * Finishes only for the interstitial that the back button requested; other ad types leave the
     * screen open.
     */
    @Override
    public void interstitialClosed(int type) {
        if (type == getResources().getInteger(R.integer.Back))
            finish();
    }

    /**
     * Builds the filter list in thumbnail order; a filter's index here is the adapter position
     * that onFilterClick receives.
     */
    private void fillImageFilters() {

        category1Filters = new ArrayList<>();

        category1Filters.add(new GPUImageColorBalanceFilter());

        category1Filters.add(new GPUImageFalseColorFilter(0.16f, 0.18f, 0.21f, 0.99f, 0.95f, 0.71f));
        category1Filters.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0.0f, 0.0f, 0.0f}, 0.2f, 0.75f));
        category1Filters.add(new GPUImageGaussianBlurFilter(3.5f));

        category1Filters.add(new GPUImageBrightnessFilter(0.5f));
        category1Filters.add(new GPUImageColorInvertFilter());

        category1Filters.add(new GPUImageFalseColorFilter(0.37f, 0f, 1f, 0f, 1f, 0.7f));
        category1Filters.add(new GPUImageFalseColorFilter(0.47f, 0.00f, 0.87f, 1f, 1f, 0.25f));
        category1Filters.add(new GPUImageFalseColorFilter(0.81f, 0.50f, 0.71f, 1f, 0.93f, 0.77f));

        // Tone curves loaded from raw resources through toneCurve, which picks the curve file by
        // number.
        category1Filters.add(toneCurve(26));
        category1Filters.add(toneCurve(33));
        category1Filters.add(toneCurve(45));
        category1Filters.add(toneCurve(48));
        category1Filters.add(toneCurve(50));
        category1Filters.add(toneCurve(55));
    }

    /**
     * Maps a number from 1 to 58 to the raw resource curve<number> and loads it into a new tone
     * curve filter; any other number returns the filter without a curve loaded from a file.
     */
    private GPUImageToneCurveFilter toneCurve(int number) {
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        switch (number) {
            case 1:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve1));
                break;
            case 2:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve2));
                break;
            case 3:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve3));
                break;
            case 4:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve4));
                break;
            case 5:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve5));
                break;
            case 6:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve6));
                break;
            case 7:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve7));
                break;
            case 8:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve8));
                break;
            case 9:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve9));
                break;
            case 10:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve10));
                break;
            case 11:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve11));
                break;
            case 12:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve12));
                break;
            case 13:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve13));
                break;
            case 14:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve14));
                break;
            case 15:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve15));
                break;
            case 16:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve16));
                break;
            case 17:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve17));
                break;
            case 18:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve18));
                break;
            case 19:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve19));
                break;
            case 20:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve20));
                break;
            case 21:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve21));
                break;
            case 22:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve22));
                break;
            case 23:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve23));
                break;
            case 24:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve24));
                break;
            case 25:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve25));
                break;
            case 26:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve26));
                break;
            case 27:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve27));
                break;
            case 28:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve28));
                break;
            case 29:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve29));
                break;
            case 30:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve30));
                break;
            case 31:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve31));
                break;
            case 32:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve32));
                break;
            case 33:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve33));
                break;
            case 34:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve34));
                break;
            case 35:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve35));
                break;
            case 36:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve36));
                break;
            case 37:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve37));
                break;
            case 38:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve38));
                break;
            case 39:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve39));
                break;
            case 40:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve40));
                break;
            case 41:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve41));
                break;
            case 42:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve42));
                break;
            case 43:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve43));
                break;
            case 44:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve44));
                break;
            case 45:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve45));
                break;
            case 46:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve46));
                break;
            case 47:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve47));
                break;
            case 48:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve48));
                break;
            case 49:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve49));
                break;
            case 50:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve50));
                break;
            case 51:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve51));
                break;
            case 52:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve52));
                break;
            case 53:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve53));
                break;
            case 54:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve54));
                break;
            case 55:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve55));
                break;
            case 56:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve56));
                break;
            case 57:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve57));
                break;
            case 58:
                filter.setFromCurveFileInputStream(getResources().openRawResource(R.raw.curve58));
                break;
        }
        // Each case opens a raw stream and hands it to the filter, which reads the curve from it.
        return filter;
    }

}
