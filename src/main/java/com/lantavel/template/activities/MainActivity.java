/*
 * Guides the user through enabling this app's keyboard, making it the default input method and
 * then opening its settings, while a loading overlay covers the screen and ads load.
 * checkIfEnabledAndDefaultKB reads the system's input method state into isEnabledKB and
 * isDefaultKB, and enableOrDisableOptions turns those two flags into the single visible step row.
 * The overlay is removed either when a 12 second countdown finishes or when a non-exit
 * interstitial closes. The countdown pauses in onPause and resumes in onResume. When the picker is
 * opened, mState follows the window-focus changes so the status is checked again after the user
 * chooses. A native ad delivered through nativeLoaded is kept in mUnifiedNativeAd and shown in
 * nativeAdHolder.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.lantavel.template.R;
import com.lantavel.template.SharedPreferencesCompat;
import com.lantavel.template.helpers.CountDownTimer;
import com.lantavel.template.helpers.ThaliaAdManager;
import com.lantavel.template.services.MyIntentService;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener for the step rows and as the ad manager's callback for closed
 * interstitials and loaded native ads.
 */
public class MainActivity extends Activity implements View.OnClickListener, ThaliaAdManager.OnInterstitialClosed, ThaliaAdManager.NativeListenerInterface {

    RelativeLayout enableKB, defaultKB, settingsKB, infoKB, moreKB, loadingHolder,BannerLayout,emptyView;
    TextView enableKBtext, defaultKBtext, settingsKBtext, instructionsText, moreKbText;
    /**
     * Recomputed from the system by every checkIfEnabledAndDefaultKB call; both stay false until
     * the first check.
     */
    private boolean isEnabledKB, isDefaultKB;
    Typeface tf;
    private static final int DIALOG_INTRO = 0, DIALOG_INFO = 1;
    /**
     * Static and true while the loading overlay is showing; set false when the countdown finishes
     * or a non-exit interstitial closes.
     */
    public static boolean showAppStart = true;

    /**
     * Null until initLoading runs, and set back to null once an interstitial other than the exit
     * one closes.
     */
    CountDownTimer mCountDownTimer = null;
    RelativeLayout nativeAdHolder;
    /**
     * Picker state: NONE, then PICKING when the picker opens, CHOSEN after the first focus change,
     * and NONE again after the status is rechecked.
     */
    private int mState;
    private static final int NONE = 0,
            PICKING = 1,
            CHOSEN = 2;

    AVLoadingIndicatorView avi;

    /**
     * Must run after setContentView because it looks up the spinner. onFinish also uses
     * loadingHolder, which initializeViews fills in long before the 12 seconds run out.
     */
    private void initLoading(){

        showAppStart = true;
        avi = findViewById(R.id.avi);


        // 12000 ms in total with a 1000 ms interval, so onTick fires about once a second for
        // roughly 12 ticks before onFinish.
        mCountDownTimer = new CountDownTimer(12000, 1000) {

            public void onTick(long millisUntilFinished) {
                Log.v("TIMER_TEST", "onTick: " + millisUntilFinished);
            }

            public void onFinish() {
                Log.v("TIMER_TEST", "counter finished");
                avi.hide();
                showAppStart = false;
                loadingHolder.setVisibility(View.GONE);

            }
        }.start();
    }



    /**
     * Set in onPause only when a countdown exists, so onResume resumes only a countdown that was
     * actually paused.
     */
    boolean resumeCounter = false;

    @Override
    protected void onPause() {
        super.onPause();
        inFocus =false;
        // Pausing keeps the overlay's time from running out while the activity is in the
        // background.
        if (mCountDownTimer != null) {
            mCountDownTimer.pause();
            resumeCounter = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Started before the views are wired so the overlay's countdown begins as soon as the
        // layout exists.
        initLoading();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        // The popup_on flag is cleared on every creation of this screen.
        editor.putBoolean("popup_on", false);
        SharedPreferencesCompat.apply(editor);

        nativeAdHolder = findViewById(R.id.native_ad_holder);
        nativeAdHolder.setVisibility(View.GONE);

        // The views must be found before checkIfEnabledAndDefaultKB, because that check ends by
        // changing the visibility of the step rows.
        initializeViews();
        initializeVariables();
        checkIfEnabledAndDefaultKB();

        mState = NONE;



        // Notification channels exist only on API 26 and later. The channel id is the package
        // name, and creating a channel again with the same id does not add a duplicate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getPackageName();
            NotificationChannel channel = new NotificationChannel(channelId, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW);

            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }

        ThaliaAdManager.getInstance().setTestDevice("AAACC4ADD0621BBE3B362643A78FEACB");
        ThaliaAdManager.getInstance().setContext(this,this);
        ThaliaAdManager.getInstance().setLogOnOf(true);
        // The activity is passed as the listener, so a loaded ad reaches nativeLoaded below.
        ThaliaAdManager.getInstance().loadNativeAd(this);
        ThaliaAdManager.getInstance().LoadAllInterstitials();




        // Create shortcuts for Android Nougat (7.1)
        createShortcuts();


        TextView privacyPolicyTextView = findViewById(R.id.privacy_policy_text);
        privacyPolicyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this,PrivacyPolicyActivity.class));

            }
        });



    }

    /**
     * Dynamic shortcuts need API 25 or later. One shortcut reopens this screen and the other opens
     * the channel link also used by the more-keyboards row.
     */
    private void createShortcuts() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            // A shortcut intent must carry an action, which is why ACTION_MAIN is given together
            // with an empty Uri.
            ShortcutInfo shortcutOpen = new ShortcutInfo.Builder(this, "id0")
                    .setShortLabel(getString(R.string.shortcut_text_open_app_short))
                    .setLongLabel(getString(R.string.shortcut_text_open_app, getString(R.string.english_ime_name)))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_open_app))
                    .setIntent(new Intent(Intent.ACTION_MAIN, Uri.EMPTY, getApplicationContext(), MainActivity.class))
                    .build();

            ShortcutInfo shortcutFaq = new ShortcutInfo.Builder(this, "id2")
                    .setShortLabel(getString(R.string.shortcut_text_open_channel_short))
                    .setLongLabel(getString(R.string.shortcut_text_open_channel))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_channel_link))
                    .setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_to_channel))))
                    .build();


            List<ShortcutInfo> shortcuts = new ArrayList<>();
            shortcuts.add(shortcutOpen);
            shortcuts.add(shortcutFaq);


            // Replaces whatever dynamic shortcuts were published before, so repeated launches keep
            // exactly these two.
            shortcutManager.setDynamicShortcuts(shortcuts);
        }
    }

    /**
     * Applies the arial.ttf asset font to every label and registers this activity as the click
     * listener for the five rows. The native ad holder stays hidden until an ad arrives.
     */
    private void initializeViews() {
        tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
        BannerLayout = findViewById(R.id.adsdkContent);
        nativeAdHolder = findViewById(R.id.native_ad_holder);
        nativeAdHolder.setVisibility(View.GONE);
        emptyView = findViewById(R.id.empty);
        emptyView.setVisibility(View.VISIBLE);
        enableKB = findViewById(R.id.enable_kb_layout);
        enableKB.setOnClickListener(this);
        defaultKB = findViewById(R.id.default_kb_layout);
        defaultKB.setOnClickListener(this);
        settingsKB = findViewById(R.id.customize_kb_layout);
        settingsKB.setOnClickListener(this);
        infoKB = findViewById(R.id.instructions_layout);
        infoKB.setOnClickListener(this);
        enableKBtext = findViewById(R.id.enable_kb_text);
        enableKBtext.setTypeface(tf);
        defaultKBtext = findViewById(R.id.default_kb_text);
        defaultKBtext.setTypeface(tf);
        settingsKBtext = findViewById(R.id.customize_kb_text);
        settingsKBtext.setTypeface(tf);
        moreKbText = findViewById(R.id.more_keyboards_text);
        moreKbText.setTypeface(tf);
        instructionsText = findViewById(R.id.instructions_text);
        instructionsText.setTypeface(tf);
        moreKB = findViewById(R.id.more_keyboards);
        moreKB.setOnClickListener(this);
        loadingHolder = findViewById(R.id.loading_holder);

    }

    private void initializeVariables() {
        isEnabledKB = false;
        isDefaultKB = false;
    }

    /**
     * Builds a dialog with no title and a transparent background. which selects the caption and
     * text, and any other value leaves the layout's own text. The single button only dismisses the
     * dialog.
     */
    private void showAlertDialog(int which) {
        final Dialog alertDialog = new Dialog(MainActivity.this);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.getWindow()
                .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialog.setContentView(R.layout.dialog_layout);
        TextView dialogCaption = alertDialog.findViewById(R.id.dialog_text_caption);
        dialogCaption.setTypeface(tf);
        TextView dialogText = alertDialog.findViewById(R.id.dialog_text);
        dialogText.setTypeface(tf);
        if (which == DIALOG_INTRO) {
            dialogCaption.setText(getString(R.string.main_warning_caption));
            // The keyboard's display name is filled into the format placeholders of the warning
            // and tutorial strings.
            dialogText.setText(getString(R.string.main_warning_warning, getString(R.string.english_ime_name)));
        } else if (which == DIALOG_INFO) {
            dialogCaption.setText(getString(R.string.main_tutorial_caption));
            dialogText.setText(getString(R.string.main_tutorial_text_1, getString(R.string.english_ime_name), getString(R.string.english_ime_name)));
        }
        Button dialogButton = alertDialog.findViewById(R.id.dialog_button);
        dialogButton.setTypeface(tf);
        dialogButton.setBackgroundResource(R.drawable.btn_empty);
        dialogButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Exactly one of the three step rows is shown. If the keyboard is not enabled, the enable row
     * appears; if it is enabled but not the default, the default row appears; if it is both, the
     * settings row appears. The info and more-keyboards rows are not changed here.
     */
    private void enableOrDisableOptions() {
        if (isEnabledKB) {
            enableKB.setVisibility(View.GONE);
            if (isDefaultKB) {
                defaultKB.setVisibility(View.GONE);
                settingsKB.setVisibility(View.VISIBLE);
            } else {
                defaultKB.setVisibility(View.VISIBLE);
                settingsKB.setVisibility(View.GONE);
            }
        } else {
            enableKB.setVisibility(View.VISIBLE);
            defaultKB.setVisibility(View.GONE);
            settingsKB.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.enable_kb_layout:
                // Static flag that onResume clears when the user comes back from the system
                // settings.
                EnableKeyboardRequest = true;

                startService(new Intent(this, MyIntentService.class));
                Intent enableIntent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
                // No result is handled for request code 2000; the new state is read in onResume
                // instead.
                startActivityForResult(enableIntent, 2000);


                break;



            case R.id.default_kb_layout:
                InputMethodManager imeManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imeManager != null) {
                    imeManager.showInputMethodPicker();
                    // PICKING tells onWindowFocusChanged that the next focus changes come from the
                    // picker dialog.
                    mState = PICKING;
                } else {
                    Toast.makeText(getApplicationContext(),"Error", Toast.LENGTH_LONG).show();
                }


                // This runs before the user has picked anything, so it reflects the previous
                // state. The real update comes through onWindowFocusChanged.
                checkIfEnabledAndDefaultKB();
                break;

            case R.id.customize_kb_layout:
                Intent configureIntent = new Intent(this, SettingsActivity.class);
                startActivity(configureIntent);
                break;
            case R.id.more_keyboards:
                Intent codeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.link_to_channel)));
                startActivity(codeIntent);
                break;
            case R.id.instructions_layout:
                showAlertDialog(DIALOG_INFO);
                break;

        }
    }




    /**
     * The picker takes focus first, which only moves PICKING to CHOSEN. When focus returns
     * afterwards, the status is rechecked and the state goes back to NONE. Focus changes while in
     * NONE do nothing.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);


        if (mState == PICKING) {


            mState = CHOSEN;
        } else if (mState == CHOSEN) {
            checkIfEnabledAndDefaultKB();
            mState = NONE;
        }

    }

    /**
     * The keyboard counts as enabled if any enabled input method belongs to this package. It
     * counts as default if the enabled method whose id equals the system's DEFAULT_INPUT_METHOD
     * setting belongs to this package. An empty list leaves both flags false.
     */
    private void checkIfEnabledAndDefaultKB() {
        InputMethodManager iMM = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = iMM.getEnabledInputMethodList();
        String id;
        isEnabledKB = false;
        isDefaultKB = false;
        int count = list.size();
        for (int n = 0; n < count; ++n) {
            InputMethodInfo imi = list.get(n);
            if (imi.getPackageName().equals(getPackageName())) {
                isEnabledKB = true;
            }
            // The secure setting holds the id of the current default input method, which is
            // compared with each enabled method's id.
            id = Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
            if (imi.getId().equals(id)) {
                if (imi.getPackageName().equals(getPackageName())) {
                    isDefaultKB = true;
                } else {
                    isDefaultKB = false;
                }
            }
        }
        enableOrDisableOptions();
    }


    public static boolean EnableKeyboardRequest = false;
    boolean inFocus = true;




    /**
     * The user may have changed keyboards in system settings or the picker while away, so the
     * status is checked again on every resume.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mCountDownTimer!= null && resumeCounter){

            mCountDownTimer.resume();
        }


        checkIfEnabledAndDefaultKB();

        if (EnableKeyboardRequest){
            EnableKeyboardRequest=false;
        }



    }

    /**
     * Marks that the first run has passed and releases the native ad before the superclass tears
     * the activity down.
     */
    @Override
    public void onDestroy() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putBoolean("FIRST_TIME_SP", false);

        SharedPreferencesCompat.apply(editor);

        if (mUnifiedNativeAd != null) {
            mUnifiedNativeAd.destroy();
        }

        Log.v("TEST_TEST_TEST", "ON DESTROY");

        super.onDestroy();
    }

    /**
     * adCode is compared with the R.integer.Exit resource. That value finishes the activity; any
     * other value removes the loading overlay early and drops the countdown reference.
     */
    @Override
    public void interstitialClosed(int adCode) {
        if(adCode == getResources().getInteger(R.integer.Exit)){
            finish();
        }else {
            avi.hide();
            showAppStart = false;
            loadingHolder.setVisibility(View.GONE);
            if (mCountDownTimer != null) {
                mCountDownTimer = null;
            }

        }
    }

    /**
     * Video ads go to the MediaView and hide the image. Other ads show their first image and hide
     * the MediaView. Then the headline, body and call-to-action views are registered and filled.
     * setNativeAd comes last, after every asset view has been set.
     */
    private void populateUnifiedNativeAdView(UnifiedNativeAd v, UnifiedNativeAdView adView) {

        VideoController vc = v.getVideoController();

        // The callback does nothing beyond the default, so the end of a video does not change the
        // layout.
        vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
            @Override
            public void onVideoEnd() {
                super.onVideoEnd();
            }
        });


        MediaView mediaView = adView.findViewById(R.id.mediaView);
        ImageView mainImage = adView.findViewById(R.id.imgMainImage);



        if (vc.hasVideoContent()) {

            adView.setMediaView(mediaView);
            mainImage.setVisibility(View.GONE);


        } else {

            adView.setImageView(mainImage);
            mediaView.setVisibility(View.GONE);
            try {
                // get(0) throws when the ad has no images; catching it lets the text assets still
                // be filled.
                mainImage.setImageDrawable(v.getImages().get(0).getDrawable());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        adView.setHeadlineView(adView.findViewById(R.id.txtTittle));
        adView.setBodyView(adView.findViewById(R.id.txtBody));
        adView.setCallToActionView(adView.findViewById(R.id.btnCTA));



        ((TextView) adView.getHeadlineView()).setText(v.getHeadline());
        ((TextView) adView.getBodyView()).setText(v.getBody());
        ((Button) adView.getCallToActionView()).setText(v.getCallToAction());

        // Assign native ad object to the native view.
        adView.setNativeAd(v);
    }

    /**
     * Holds the current ad so it can be destroyed when a newer ad replaces it or in onDestroy.
     */
    UnifiedNativeAd mUnifiedNativeAd = null;
    @Override
    public void nativeLoaded(UnifiedNativeAd unifiedNativeAd) {

        // The previous ad is destroyed before its reference is overwritten, so only one ad is held
        // at a time.
        if (mUnifiedNativeAd != null) {
            mUnifiedNativeAd.destroy();
        }

        // Inflated without a parent; the holder becomes its parent below.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater().inflate(R.layout.native_ad_app_install, null);



        mUnifiedNativeAd = unifiedNativeAd;

        try {
            populateUnifiedNativeAdView(unifiedNativeAd, adView);
            // Old ad views are removed first so only the newest ad is shown, and the holder hidden
            // in onCreate becomes visible only now.
            if (nativeAdHolder != null) {
                nativeAdHolder.removeAllViews();
                nativeAdHolder.addView(adView);
                nativeAdHolder.setVisibility(View.VISIBLE);
                nativeAdHolder.invalidate();
            }
        }catch (Exception e){

            e.printStackTrace();
        }

    }
}
