/*
 * Lets the user edit ten strings, one for each digit 0 to 9, kept in the default shared
 * preferences under the keys num_string_0 to num_string_9. onCreate opens the preferences, and
 * initializeViews fills each EditText from its key and applies a font loaded from the assets.
 * onPause writes all ten fields back. On every resume the activity closes itself unless this app's
 * input method is the system's default keyboard. A ThaliaAdManager banner is paused, resumed and
 * destroyed with the activity and shown once bannerLoaded reports success, and the back arrow may
 * show an interstitial before the screen closes.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.lantavel.template.R;
import com.lantavel.template.SharedPreferencesCompat;
import com.lantavel.template.helpers.ThaliaAdManager;

import java.util.List;

public class StringsForNumbersActivity extends Activity implements ThaliaAdManager.OnInterstitialClosed, ThaliaAdManager.BannerListenerInterface {
	
	SharedPreferences sp;
	/**
	 * One editor is created in onCreate and reused by every save, so each save adds its puts to
	 * the same editor before applying them.
	 */
	SharedPreferences.Editor editor;

	EditText text0;
	EditText text1;
	EditText text2;
	EditText text3;
	EditText text4;
	EditText text5;
	EditText text6;
	EditText text7;
	EditText text8;
	EditText text9;

	TextView tv0;
	TextView tv1;
	TextView tv2;
	TextView tv3;
	TextView tv4;
	TextView tv5;
	TextView tv6;
	TextView tv7;
	TextView tv8;
	TextView tv9;
	
	RelativeLayout saveButton;
	TextView hotkeysSaveText;
	
	View header;
	ImageView backButton;
	
	/**
	 * Loaded once in initializeViews and shared by all the edit fields, labels and the save text.
	 */
	Typeface tf;

	/**
	 * May be null, so every lifecycle method and bannerLoaded checks it before use.
	 */
	AdView Banner;
	RelativeLayout BannerLayout;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_strings_for_numbers);
		// sp must be set before initializeViews runs, because that method reads the stored strings
		// from it.
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		editor = sp.edit();
		// initializeViews also finds backButton, so it has to run before the back listener below
		// is attached.
		initializeViews();

		// This lookup replaces the saveButton that initializeViews found, so the listeners below
		// go to the hotkeys_save_btn view.
		saveButton = findViewById(R.id.hotkeys_save_btn);

		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// An empty field is stored as an empty string, the same value used as the default
				// when the fields are filled.
				editor.putString("num_string_0", text0.getText().toString());
				editor.putString("num_string_1", text1.getText().toString());
				editor.putString("num_string_2", text2.getText().toString());
				editor.putString("num_string_3", text3.getText().toString());
				editor.putString("num_string_4", text4.getText().toString());
				editor.putString("num_string_5", text5.getText().toString());
				editor.putString("num_string_6", text6.getText().toString());
				editor.putString("num_string_7", text7.getText().toString());
				editor.putString("num_string_8", text8.getText().toString());
				editor.putString("num_string_9", text9.getText().toString());

				SharedPreferencesCompat.apply(editor);
			}
		});

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// showInterstitial returns false when no ad is shown, and then the screen closes
				// at once; otherwise interstitialClosed closes it when the ad with the same Back
				// id is dismissed.
				if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), StringsForNumbersActivity.this)){
					finish();
				}
			}
		});

		// Setting a listener again on the same view replaces the one above, so a click opens
		// SettingsActivity. If SettingsActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
		// finishes the activities above it, this one included.
		saveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Log.v("BACK_INTENT", "SAVE BUTTON");
				Intent intent = new Intent(StringsForNumbersActivity.this, SettingsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);

			}
		});

		// Passing this activity as the listener lets bannerLoaded place the ad in BannerLayout
		// when it arrives.
		Banner = ThaliaAdManager.getInstance().createBanner(this,StringsForNumbersActivity.this);
	}
	
	private void initializeViews() {
		tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
		BannerLayout = findViewById(R.id.adsdkContent);
		header = findViewById(R.id.header);
		backButton = header.findViewById(R.id.back_button);

		text0 = findViewById(R.id.number_0_text);
		// The empty default leaves a field blank for any digit that has never been saved.
		text0.setText(sp.getString("num_string_0", ""));
		text0.setTypeface(tf);

		text1 = findViewById(R.id.number_1_text);
		text1.setText(sp.getString("num_string_1", ""));
		text1.setTypeface(tf);

		text2 = findViewById(R.id.number_2_text);
		text2.setText(sp.getString("num_string_2", ""));
		text2.setTypeface(tf);

		text3 = findViewById(R.id.number_3_text);
		text3.setText(sp.getString("num_string_3", ""));
		text3.setTypeface(tf);

		text4 = findViewById(R.id.number_4_text);
		text4.setText(sp.getString("num_string_4", ""));
		text4.setTypeface(tf);

		text5 = findViewById(R.id.number_5_text);
		text5.setText(sp.getString("num_string_5", ""));
		text5.setTypeface(tf);

		text6 = findViewById(R.id.number_6_text);
		text6.setText(sp.getString("num_string_6", ""));
		text6.setTypeface(tf);

		text7 = findViewById(R.id.number_7_text);
		text7.setText(sp.getString("num_string_7", ""));
		text7.setTypeface(tf);

		text8 = findViewById(R.id.number_8_text);
		text8.setText(sp.getString("num_string_8", ""));
		text8.setTypeface(tf);

		text9 = findViewById(R.id.number_9_text);
		text9.setText(sp.getString("num_string_9", ""));
		text9.setTypeface(tf);

		saveButton = findViewById(R.id.save_languages);
		hotkeysSaveText = findViewById(R.id.hotkeys_save_text);

		tv0 = findViewById(R.id.text_view_0);
		tv0.setTypeface(tf);
		tv1 = findViewById(R.id.text_view_1);
		tv1.setTypeface(tf);
		tv2 = findViewById(R.id.text_view_2);
		tv2.setTypeface(tf);
		tv3 = findViewById(R.id.text_view_3);
		tv3.setTypeface(tf);
		tv4 = findViewById(R.id.text_view_4);
		tv4.setTypeface(tf);
		tv5 = findViewById(R.id.text_view_5);
		tv5.setTypeface(tf);
		tv6 = findViewById(R.id.text_view_6);
		tv6.setTypeface(tf);
		tv7 = findViewById(R.id.text_view_7);
		tv7.setTypeface(tf);
		tv8 = findViewById(R.id.text_view_8);
		tv8.setTypeface(tf);
		tv9 = findViewById(R.id.text_view_9);
		tv9.setTypeface(tf);

		hotkeysSaveText.setTypeface(tf);

	}

	
	@Override
	public void onPause() {
		super.onPause();

		// Saving here keeps the edits on every way out of the screen, because back, the back
		// arrow, navigation and leaving the app all pass through onPause.
		editor.putString("num_string_0", text0.getText().toString());
		editor.putString("num_string_1", text1.getText().toString());
		editor.putString("num_string_2", text2.getText().toString());
		editor.putString("num_string_3", text3.getText().toString());
		editor.putString("num_string_4", text4.getText().toString());
		editor.putString("num_string_5", text5.getText().toString());
		editor.putString("num_string_6", text6.getText().toString());
		editor.putString("num_string_7", text7.getText().toString());
		editor.putString("num_string_8", text8.getText().toString());
		editor.putString("num_string_9", text9.getText().toString());

		SharedPreferencesCompat.apply(editor);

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
		// The user may change keyboards while this screen is hidden, so the check runs on every
		// resume. finish does not end this method, so the banner still resumes.
		if (!isEnabled()) {
			finish();
		}

		if (Banner!=null)
			Banner.resume();
	}
	
	/**
	 * Reads the default input method id from secure settings and looks for it among the enabled
	 * input methods. The result is true only when the matching entry belongs to this package. If
	 * the default belongs to another keyboard, the matching entry's package differs and the result
	 * is false. If no entry matches, the result stays false.
	 */
	public boolean isEnabled() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		List<InputMethodInfo> list = imm.getEnabledInputMethodList();
		String packageName = getPackageName();

		boolean enabled = false;
		for (int i = 0, count = list.size(); i < count; i++) {
			InputMethodInfo ime = list.get(i);
			if (ime.getId().equals(Settings.Secure.getString(getContentResolver(),Settings.Secure.DEFAULT_INPUT_METHOD))) {
				enabled = ime.getPackageName().equals(packageName);
			}
		}
		return enabled;
	}

	@Override
	public void bannerLoaded(boolean success) {
		if (success) {
			if (Banner!=null && BannerLayout!=null) {
				// Clearing the container first means a repeated successful load leaves only one
				// banner, and the container is made visible only here.
				BannerLayout.removeAllViews();
				BannerLayout.addView(Banner);
				BannerLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void interstitialClosed(int adId) {
		// Only the interstitial started by the back arrow closes the screen, and other ids are
		// ignored.
		if (adId == getResources().getInteger(R.integer.Back)) {

			StringsForNumbersActivity.this.finish();
		}
	}

	@Override
	public void onBackPressed() {
		// System back closes the screen at once, with no interstitial.
		finish();
	}
	
}
