/*
 * Lets the user choose a keyboard font from a list and writes the choice to the default
 * preferences when Save is pressed. FontAdapter reports row taps through onFontClick, which only
 * updates selectedFontId in memory. save() then stores that id with the editor built in onCreate,
 * sets RESULT_OK and closes the screen. The screen also shows a banner ad once the ad manager
 * reports it loaded, and routes the header back button through an interstitial. It closes itself
 * on resume whenever this app is not the current default input method.
 */
package com.lantavel.template.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.lantavel.template.R;
import com.lantavel.template.UIApplication;
import com.lantavel.template.adapters.FontAdapter;
import com.lantavel.template.helpers.ThaliaAdManager;
import com.lantavel.template.interfaces.FontAdapterListener;

import java.util.List;

/**
 * Screen for picking a keyboard font. The chosen font's resource id is stored in the default
 * preferences under selected_font_key, and only when Save is pressed.
 */
public class FontActivity extends AppCompatActivity implements FontAdapterListener, ThaliaAdManager.OnInterstitialClosed, ThaliaAdManager.BannerListenerInterface {


    private RecyclerView fontsListRecycler;
    private FontAdapter fontAdapter;
    private TextView saveFontText;
    private RelativeLayout BannerLayout;
    private RelativeLayout saveButton;
    private Typeface typeface;
    /**
     * Stays the first font until a row is tapped, so saving without a tap stores the first font.
     */
    private int selectedFontId = UIApplication.fonts.get(0).getFontId();
    /**
     * Created once in onCreate and reused by save(), which reaches it only through the Save
     * button's click listener.
     */
    private SharedPreferences.Editor editor;
    /**
     * May be null, so every use in this class checks for null before calling it.
     */
    private AdView Banner;
    private View header;
    private ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_font);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        editor = prefs.edit();
        initializeViews();
        // The activity is passed as the BannerListenerInterface, and the view is attached to
        // BannerLayout only in bannerLoaded, not here.
        Banner = ThaliaAdManager.getInstance().createBanner(this, this);

    }


    private void initializeViews() {
        typeface = Typeface.createFromAsset(getAssets(), "arial.ttf");
        saveFontText = findViewById(R.id.save_font_text);
        saveFontText.setTypeface(typeface);
        BannerLayout = findViewById(R.id.adsdkContent);
        header = findViewById(R.id.header);
        backButton = header.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showInterstitial returning false means no ad was shown, so the screen closes at
                // once; when it returns true, closing waits for interstitialClosed with the same
                // Back request code.
                if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), FontActivity.this)) {
                    finish();
                }
            }
        });
        fontsListRecycler = findViewById(R.id.font_recycler_view);
        // The activity is passed as the FontAdapterListener, so row taps reach onFontClick.
        fontAdapter = new FontAdapter(this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        fontsListRecycler.setAdapter(fontAdapter);
        fontsListRecycler.setHasFixedSize(true);
        fontsListRecycler.setLayoutManager(layoutManager);
        fontsListRecycler.setItemAnimator(new DefaultItemAnimator());

        saveButton = findViewById(R.id.save_font);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    @Override
    public void onFontClick(int fontId) {
        // Only records the choice; nothing is stored until save() runs, so leaving by either back
        // path keeps the previous font.
        selectedFontId = fontId;
    }

    private void save() {
        editor.putInt(getString(R.string.selected_font_key), selectedFontId);
        // apply() writes in the background, so finish() does not wait for the disk write.
        editor.apply();
        // Only this path sets RESULT_OK; leaving by back or after the interstitial leaves the
        // default cancelled result.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Banner != null)
            Banner.pause();
    }

    @Override
    protected void onDestroy() {
        if (Banner != null)
            Banner.destroy();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Closes the screen as soon as it returns to the foreground while this app is not the
        // default keyboard, such as after the user switches input method in system settings.
        if (!isEnabled())
            finish();
        if (Banner != null) {
            Banner.resume();
        }
    }

    /**
     * Returns true only when the system's default input method id matches an enabled entry whose
     * package is this app. If no enabled entry matches that id, the result stays false.
     */
    public boolean isEnabled() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> mInputMethodProperties = imm.getEnabledInputMethodList();

        final int N = mInputMethodProperties.size();

        boolean mIsEnabled = false;

        for (int i = 0; i < N; i++) {
            InputMethodInfo imi = mInputMethodProperties.get(i);
            if (imi.getId().equals(Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.DEFAULT_INPUT_METHOD))) {
                mIsEnabled = imi.getPackageName().equals(getPackageName());
            }
        }
        return mIsEnabled;
    }

    @Override
    public void bannerLoaded(boolean success) {
        if (success && (Banner != null) && (BannerLayout != null)) {
            // Clearing the container first keeps a repeated load callback from adding the banner
            // twice.
            BannerLayout.removeAllViews();
            BannerLayout.addView(Banner);
            BannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void interstitialClosed(int requestCode) {
        // Only the Back request code finishes the screen; interstitials closed with other codes
        // leave it open.
        if (requestCode == getResources().getInteger(R.integer.Back))
            finish();
    }

    @Override
    public void onBackPressed() {
        // The system back key closes at once, skipping the interstitial that the header back
        // button may show.
        finish();
    }
}
