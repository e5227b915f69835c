/*
 * Lets the user tick keyboard languages and stores them as one comma-separated string under
 * selected_languages in the default preferences. onCreate derives a two-letter key from each entry
 * of languages_list_array. It marks a key ticked when the stored string contains it, filling the
 * static checkedLanguagesArray and numberOfSelectedLanguages before the views are built. Save
 * walks the same array in order, joins the keys still marked true and writes them, or writes null
 * when none are ticked. Ads, back handling and the close-on-resume check for the default keyboard
 * work as in FontActivity.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.lantavel.template.R;
import com.lantavel.template.SharedPreferencesCompat;
import com.lantavel.template.adapters.LanguageListRecyclerAdapter;
import com.lantavel.template.helpers.ThaliaAdManager;

import java.util.HashMap;
import java.util.List;

public class LanguageSelectionActivity extends Activity implements ThaliaAdManager.BannerListenerInterface, ThaliaAdManager.OnInterstitialClosed  {

    /**
     * Public static, so these values outlive the activity; checkedLanguages holds the last string
     * built by Save and selectedLanguagePref the one read in onCreate.
     */
    public static String checkedLanguages, selectedLanguagePref;
    /**
     * Maps each two-letter key to its ticked state; it is replaced in onCreate and read by Save,
     * and being public static it can be changed from other classes.
     */
    public static HashMap<String, Boolean> checkedLanguagesArray;
    /**
     * Counts keys ticked at load time; nothing in this class changes it after onCreate.
     */
    public static int numberOfSelectedLanguages;
    String[] languageList;
    RecyclerView languageListRecycler;
    LanguageListRecyclerAdapter languageAdapter;
    RelativeLayout BannerLayout;
    Typeface tf;
    TextView saveLanguagesText;
    RelativeLayout saveButton;
    AdView Banner;
    View header;
    ImageView backButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_selection);
        // The empty default means that, on a first run or after a save with nothing ticked, every
        // language starts unticked.
        selectedLanguagePref = PreferenceManager.getDefaultSharedPreferences(this).getString("selected_languages", "");
        languageList = getResources().getStringArray(R.array.languages_list_array);
        checkedLanguagesArray = new HashMap<>();
        numberOfSelectedLanguages = 0;
        for (int i = 0; i < languageList.length; i++) {
            // The key is the two characters before the last one, so each entry needs at least
            // three characters; for an entry like "English (en)" the key is "en".
            String key = languageList[i].substring(languageList[i].length() - 3, languageList[i].length() - 1);
            // A plain substring test on the stored list, so "en,fr," marks both en and fr as
            // ticked.
            boolean value = selectedLanguagePref.contains(key);
            checkedLanguagesArray.put(key, value);
            if (value) {
                numberOfSelectedLanguages++;
            }
        }
        initializeViews();
        Banner = ThaliaAdManager.getInstance().createBanner(this, this);
    }


    private void initializeViews() {
        tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
        saveLanguagesText = findViewById(R.id.save_languages_text);
        saveLanguagesText.setTypeface(tf);
        BannerLayout = findViewById(R.id.adsdkContent);
        header = findViewById(R.id.header);
        backButton = header.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no interstitial shown the screen closes now; otherwise interstitialClosed
                // finishes it for the Back request code.
                if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), LanguageSelectionActivity.this)) {
                    finish();
                }
            }
        });
        languageListRecycler = findViewById(R.id.languages_recycler_view);
        // The adapter receives the same resource array, so its row order matches languageList.
        languageAdapter = new LanguageListRecyclerAdapter(this, getResources().getStringArray(R.array.languages_list_array));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        languageListRecycler.setAdapter(languageAdapter);
        languageListRecycler.setHasFixedSize(true);
        languageListRecycler.setLayoutManager(layoutManager);
        languageListRecycler.setItemAnimator(new DefaultItemAnimator());

        checkedLanguages = "";

        saveButton = findViewById(R.id.save_languages);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //Get all the checked languages and save them
                checkedLanguages = "";
                // Indexes languageList by position up to the map's size, which equals the array
                // length only when every entry yields a distinct key. Keys are appended in array
                // order, so ticking en then fr gives "en,fr," with a trailing comma.
                for (int i = 0; i < checkedLanguagesArray.size(); i++) {
                    String key = languageList[i].substring(languageList[i].length() - 3, languageList[i].length() - 1);
                    // Unboxes the stored Boolean, so each key reached here must have been put into
                    // the map in onCreate.
                    if (checkedLanguagesArray.get(key)) {
                        checkedLanguages += key + ",";
                    }
                }

                if (checkedLanguages.length() < 1) {
                    // With nothing ticked the value becomes null, and putString with null removes
                    // the key, so the next load falls back to the empty default.
                    checkedLanguages = null;
                }
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LanguageSelectionActivity.this);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("selected_languages", checkedLanguages);
                SharedPreferencesCompat.apply(editor);
                // No result is set, so the caller sees RESULT_CANCELED even after a save.
                finish();
            }
        });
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
        // Closes the screen when it returns to the foreground while this app is not the default
        // keyboard.
        if (!isEnabled())
            finish();
        if (Banner != null) {
            Banner.resume();
        }
    }

    /**
     * True only when the default input method id matches an enabled entry from this app's package;
     * with no matching entry it stays false.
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
        // Clearing the container first keeps a repeated load callback from adding the banner
        // twice.
        if (success && (Banner != null) && (BannerLayout != null)) {
            BannerLayout.removeAllViews();
            BannerLayout.addView(Banner);
            BannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void interstitialClosed(int requestCode) {
        // Only the Back request code finishes the screen; other codes leave it open.
        if (requestCode == getResources().getInteger(R.integer.Back))
            finish();
    }

    @Override
    public void onBackPressed() {
            // The system back key closes without saving and without the interstitial the header
            // button may show.
            finish();
    }
}
