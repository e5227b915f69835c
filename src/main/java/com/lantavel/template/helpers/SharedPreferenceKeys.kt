/*
 * Declares top-level string constants that serve as keys for stored preferences.
 */
package com.lantavel.template.helpers

// SharedPrefs Keys:
const val KEY_THEME = "KEY_THEME_"

const val KEY_NEW_CONTENT_1 = "KEY_NEW_CONTENT_1"
