package com.lantavel.template;

import android.inputmethodservice.InputMethodService;

/**
 * The keyboard: this package's input method, declared in the manifest.
 */
public class LatinIME extends InputMethodService {

    /**
     * Preference key of the key press vibration length in milliseconds.
     */
    public static final String PREF_VIBRATE_LEN = "vibrate_len";
}
