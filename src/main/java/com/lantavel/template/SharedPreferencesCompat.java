/*
 * Only calls Editor.apply on the editor, so the caller gets no success result.
 */
package com.lantavel.template;

import android.content.SharedPreferences;

/**
 * Writes an editor's changes to memory at once and to disk in the background.
 */
public class SharedPreferencesCompat {

    public static void apply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
