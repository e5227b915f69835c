/*
 * Builds the app-wide font list at start-up and mirrors one preference, the custom background
 * location, into GlobalKeyboardSettings. onCreate fills the list by reflection over R.font. It
 * then registers for preference changes and calls its own listener once by hand, so the static is
 * set before any change arrives.
 */
package com.lantavel.template;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lantavel.template.model.Font;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

public class UIApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    private static final String KEY_CUSTOM_IMAGE_LOCATION = "CUSTOM_IMAGE_LOCATION";

    /**
     * Every font resource, in the order of the number in its name (font_1, font_2, ...).
     */
    public static ArrayList<Font> fonts = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        ArrayList<Font> allFonts = new ArrayList<>();
        for (Field field : R.font.class.getFields()) {
            try {
                // Each public static field of R.font holds a resource id, read with a null
                // receiver; a field that cannot be read is skipped, leaving that font out of the
                // list.
                allFonts.add(new Font(field.getName(), field.getInt(null)));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }
        Collections.sort(allFonts);
        fonts = allFonts;

        // The listener is this Application, so it lives as long as the process.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.registerOnSharedPreferenceChangeListener(this);
        onSharedPreferenceChanged(prefs, KEY_CUSTOM_IMAGE_LOCATION);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        if (KEY_CUSTOM_IMAGE_LOCATION.equals(key)) {
            GlobalKeyboardSettings.CUSTOM_IMAGE_LOCATION = prefs.getString(KEY_CUSTOM_IMAGE_LOCATION, "");
        }
    }
}
