/*
 * Shows keyboard themes in a two-column vertical grid and returns the chosen one to the activity
 * that started this screen. ThemeAdapter gets this activity as its ThemeClickInterface, so a tap
 * calls onThemeClick. That method puts the background resource, the theme number and the letters
 * overlay name into a result Intent under string-resource keys, sets RESULT_OK and finishes. As in
 * StringsForNumbersActivity, onResume closes the screen unless this app's keyboard is the default,
 * and the banner and back-arrow interstitial follow the activity's lifecycle.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.lantavel.template.R;
import com.lantavel.template.adapters.ThemeAdapter;
import com.lantavel.template.helpers.ThaliaAdManager;
import com.lantavel.template.interfaces.ThemeClickInterface;

import java.util.List;

public class ThemeActivity extends AppCompatActivity implements ThaliaAdManager.BannerListenerInterface, ThaliaAdManager.OnInterstitialClosed, ThemeClickInterface{

    private RecyclerView themeRecyclerView;
    private ThemeAdapter themeAdapter;
    private AdView Banner;
    private RelativeLayout BannerLayout;
    private View header;
    private ImageView backButton;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme);

        // bannerLoaded checks BannerLayout for null, so a load reported before the lookup below
        // adds nothing.
        Banner = ThaliaAdManager.getInstance().createBanner(this, ThemeActivity.this);
        BannerLayout = findViewById(R.id.adsdkContent);

        header = findViewById(R.id.header);
        backButton = header.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no interstitial is shown, the screen closes here; otherwise
                // interstitialClosed closes it.
                if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), ThemeActivity.this)){
                    finish();
                }
            }
        });

        themeRecyclerView = findViewById(R.id.theme_recycler_view);
        // The adapter gets this activity both as its context and as the receiver of theme clicks.
        themeAdapter = new ThemeAdapter(this, this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);
        themeRecyclerView.setAdapter(themeAdapter);
        // Lets the RecyclerView skip re-measuring itself when the adapter's items change.
        themeRecyclerView.setHasFixedSize(true);
        themeRecyclerView.setLayoutManager(gridLayoutManager);
        themeRecyclerView.setItemAnimator(new DefaultItemAnimator());


    }

    @Override
    public void onPause() {
        super.onPause();

        if (Banner!=null)
            Banner.pause();
    }

    @Override
    protected void onDestroy() {

        // The banner is released before super.onDestroy, while the activity is still intact.
        if (Banner!=null)
            Banner.destroy();

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The keyboard check runs on every resume, because the default input method can change
        // while this screen is in the background.
        if (!isEnabled()) {
            finish();
        }

        if (Banner!=null)
            Banner.resume();
    }

    @Override
    public void bannerLoaded(boolean success) {
        if (success) {
            if (Banner!=null && BannerLayout!=null) {
                BannerLayout.removeAllViews();
                BannerLayout.addView(Banner);
                BannerLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void interstitialClosed(int adId) {
        // Only the Back interstitial finishes the screen.
        if (adId == getResources().getInteger(R.integer.Back)) {

            ThemeActivity.this.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Closing without setResult hands the caller RESULT_CANCELED, so no theme is applied.
        finish();
    }

    /**
     * True only when the default input method id from secure settings matches an enabled input
     * method whose package is this app's. If no entry matches, it returns false.
     */
    public boolean isEnabled() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = imm.getEnabledInputMethodList();
        String packageName = getPackageName();

        boolean enabled = false;
        for (int i = 0, count = list.size(); i < count; i++) {
            InputMethodInfo ime = list.get(i);
            if (ime.getId().equals(Settings.Secure.getString(getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD))) {
                enabled = ime.getPackageName().equals(packageName);
            }
        }
        return(enabled);
    }

    @Override
    public void onThemeClick(int backgroundResource, int themeNumber, String lettersOverlayName) {
        // The caller must read the extras with the same string-resource keys. lettersOverlayName
        // may be null if the adapter passes it.
        Intent result = new Intent();
        result.putExtra(getString(R.string.keyboard_background_key), backgroundResource);
        result.putExtra(getString(R.string.keyboard_theme_overlay_key), themeNumber);
        result.putExtra(getString(R.string.keyboard_letters_overlay_key), lettersOverlayName);
        // The result reaches the caller only if this screen was started for a result.
        setResult(Activity.RESULT_OK, result);
        finish();
    }
}
