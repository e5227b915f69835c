/*
 * Settings screen for an input method, made of rows that open other screens, a test text field, a
 * back button and an ad banner. onCreate binds the views with a shared font and asks
 * ThaliaAdManager for a banner, which bannerLoaded attaches later. onResume resumes the banner and
 * may request an in-app review. It also hides a new-content marker once that flag is set in shared
 * preferences, and it closes the screen unless this app's input method is the system default. The
 * back button and the set-keyboard row both go through showInterstitial. The screen then finishes
 * at once when no interstitial shows, or later in interstitialClosed.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;
import com.lantavel.template.R;
import com.lantavel.template.helpers.ThaliaAdManager;

import java.util.List;

public class SettingsActivity extends Activity implements View.OnClickListener,
        ThaliaAdManager.OnInterstitialClosed, ThaliaAdManager.BannerListenerInterface {

    /**
     * Request code for CustomizeActivity, matched in onActivityResult.
     */
    private static final int THEME_REQUEST_CODE = 10001;

    // ui elements
    View header;
    ImageView backButton;
    RelativeLayout BannerLayout, btnCustomize, btnLanguages, btnHotKeys, btnSetKeyboard,
            btnVibration, btnSound;
    TextView tvCustomize, tvLanguages, tvHotKeys, tvSetKeyboard, tvVibration,
            tvSound;
    EditText testEditText;
    // state variables
    Boolean vibrationOn = true, soundOn = true,
            previewOn = true;
    // views and variables
    AdView Banner;
    Typeface mTypeface;
    int displayWidth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_settings);

        // get display width in pixels
        DisplayMetrics metrics = new DisplayMetrics();
        // getMetrics fills the passed object, and its widthPixels is kept as the display width.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;

        // initialize ui elements
        initializeViews();

        Log.v("SETTINGS_KB", vibrationOn.toString() + soundOn.toString()
                + previewOn.toString());

        // initialize the banner
        Banner = ThaliaAdManager.getInstance().createBanner(this, this);

    }

    /**
     * Loads the font from assets once and applies it to the test field and each row label. Every
     * row gets this activity as its click listener, so onClick dispatches by view ID.
     */
    private void initializeViews(){
        // initialize the font for all the views
        mTypeface = Typeface.createFromAsset(this.getAssets(), "arial.ttf");
        testEditText = findViewById(R.id.test_edit_text);
        testEditText.setTypeface(mTypeface);

        // customize
        btnCustomize = findViewById(R.id.btn_customize);
        btnCustomize.setOnClickListener(this);
        tvCustomize = findViewById(R.id.btn_customize_text);
        tvCustomize.setTypeface(mTypeface);

        // language
        btnLanguages = findViewById(R.id.btn_language);
        btnLanguages.setOnClickListener(this);
        tvLanguages = findViewById(R.id.btn_language_text);
        tvLanguages.setTypeface(mTypeface);

        // hot keys
        btnHotKeys = findViewById(R.id.btn_hot_keys);
        btnHotKeys.setOnClickListener(this);
        tvHotKeys = findViewById(R.id.btn_hot_keys_text);
        tvHotKeys.setTypeface(mTypeface);

        // vibration
        btnVibration = findViewById(R.id.btn_vibration);
        btnVibration.setOnClickListener(this);
        tvVibration = findViewById(R.id.btn_vibration_text);
        tvVibration.setTypeface(mTypeface);

        // sound
        btnSound = findViewById(R.id.btn_sound);
        btnSound.setOnClickListener(this);
        tvSound = findViewById(R.id.btn_sound_text);
        tvSound.setTypeface(mTypeface);

        // Setting Keyboard
        btnSetKeyboard = findViewById(R.id.btn_set_keyboard);
        btnSetKeyboard.setOnClickListener(this);
        tvSetKeyboard = findViewById(R.id.btn_set_keyboard_text);
        tvSetKeyboard.setTypeface(mTypeface);

        // banner
        BannerLayout = findViewById(R.id.adsdkContent);

        // header
        header = findViewById(R.id.header);

        // back button
        backButton = header.findViewById(R.id.back_button);
        // Hides the keyboard first, then asks for an interstitial tagged Back. A false return
        // means no ad was shown, so the screen closes now; otherwise interstitialClosed closes it.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
                if (ThaliaAdManager.getInstance().showInterstitial(
                        getResources().getInteger(R.integer.Back), SettingsActivity.this) == false){
                    finish();
                }
            }
        });

    }

    @Override
    public void onPause() {
        // Hides the keyboard and pauses the banner before the superclass pause.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
        if (Banner != null) {
            Banner.pause();
        }
        super.onPause();
    }

    // method called to activate onClick events for buttons
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_customize:
                // Sets the flag before leaving, so when the user returns, onResume hides the
                // new-content marker.
                getSharedPreferences(getPackageName(), MODE_PRIVATE).edit().putBoolean("KEY_NEW_CONTENT_1", true).apply();
                Intent intent = new Intent(SettingsActivity.this,
                        CustomizeActivity.class);
                // Started for a result so that a RESULT_OK return can open the keyboard on the
                // test field.
                startActivityForResult(intent, THEME_REQUEST_CODE);
                break;

            case R.id.btn_language:
                Intent intent2 = new Intent(SettingsActivity.this,
                        LanguageSelectionActivity.class);
                startActivity(intent2);
                break;

            case R.id.btn_hot_keys:
                Intent intent3 = new Intent(SettingsActivity.this,
                        StringsForNumbersActivity.class);
                startActivity(intent3);
                break;

            case R.id.btn_sound:
                Intent intent4 = new Intent(SettingsActivity.this,
                        SoundActivity.class);
                startActivity(intent4);
                break;

            case R.id.btn_vibration:
                Intent intent5 = new Intent(SettingsActivity.this,
                        VibrationActivity.class);
                startActivity(intent5);
                break;

            // Follows the same hide-keyboard and interstitial path as the back button, and so also
            // leaves the screen.
            case R.id.btn_set_keyboard:
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(testEditText.getWindowToken(), 0);
                if (ThaliaAdManager.getInstance().showInterstitial(
                        getResources().getInteger(R.integer.Back), SettingsActivity.this) == false){
                    finish();
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (Banner != null) {
            Banner.resume();
        }

        // show the rate dialog if the user has not rated yet
        showRateDialog();

        // The new-content flag and the rating flag share the preferences file named after the
        // package.
        SharedPreferences prefs = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);

        // get value about the new content
        boolean hasNewContent = prefs.getBoolean("KEY_NEW_CONTENT_1", false);
        // Once the flag is set the marker stays hidden on every resume. If the view is missing,
        // the exception is only logged.
        if (hasNewContent) {
            try {
                findViewById(R.id.new_content_icon).setVisibility(View.GONE);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // close if this keyboard is not the default input method
        if (!isEnabled()) {
            // Runs on every resume, so if another input method becomes the default the screen
            // closes as soon as it is shown again.
            finish();
        }

    }

    /**
     * A RESULT_OK from CustomizeActivity focuses the test field and forces the soft keyboard open,
     * so the chosen theme can be tried right away. A request code of 1234 starts CustomizeActivity
     * again with THEME_REQUEST_CODE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == THEME_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // also test the keyboard
                testEditText.requestFocus();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                        .toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } else if (requestCode == 1234) {
            Intent intent = new Intent(SettingsActivity.this, CustomizeActivity.class);
            startActivityForResult(intent, THEME_REQUEST_CODE);
        }
    }

    /**
     * The secure setting holds the ID of the default input method. Returns true only when an
     * enabled method has that ID and belongs to this package, and returns false for an empty list.
     */
    public boolean isEnabled() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = imm.getEnabledInputMethodList();
        for (int i = 0, l = list.size(); i < l; i++) {
            InputMethodInfo item = list.get(i);
            if (item.getId().equals(
                    Settings.Secure.getString(getContentResolver(),
                            Settings.Secure.DEFAULT_INPUT_METHOD))) {
                if (item.getPackageName().equals(getPackageName()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when loading failed or no banner or layout exists. removeAllViews before adding
     * means a repeated callback still leaves exactly one banner.
     */
    @Override
    public void bannerLoaded(boolean bo) {
        if (bo == true) {
            if (Banner != null) {
                if (BannerLayout != null) {
                    BannerLayout.removeAllViews();
                    BannerLayout.addView(Banner);
                    BannerLayout.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Releases the banner before the superclass teardown.
     */
    @Override
    protected void onDestroy() {
        if (Banner != null) {
            Banner.destroy();
        }
        super.onDestroy();
    }

    /**
     * Only the Back tag closes the screen; an interstitial with any other tag leaves it open.
     */
    @Override
    public void interstitialClosed(int tag) {
        if (tag == getResources().getInteger(R.integer.Back)) {
            finish();
        }
    }

    /**
     * Called on every resume until ALREADY_RATED is set. The flag is written when the launched
     * review flow completes, and that completion does not report whether a review was written.
     */
    private void showRateDialog(){
        SharedPreferences prefs = getSharedPreferences(getPackageName(),
                Context.MODE_PRIVATE);
        boolean alreadyRated = prefs.getBoolean("ALREADY_RATED", false);
        if(!alreadyRated){
            ReviewManager reviewManager = ReviewManagerFactory.create(this);
            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> task) {
                    // A failed request writes nothing, so the next resume tries again.
                    if (task.isSuccessful()) {
                        ReviewInfo reviewInfo = task.getResult();
                        Task<Void> flow = reviewManager.launchReviewFlow(SettingsActivity.this, reviewInfo);
                        flow.addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                prefs.edit().putBoolean("ALREADY_RATED", true).apply();
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Finishes directly, without the interstitial that the on-screen back button requests.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

}
