package com.lantavel.template;

/**
 * Settings shared by the keyboard and its screens. UIApplication keeps each value equal to the
 * default preference of the same name.
 */
public class GlobalKeyboardSettings {

    /**
     * Location of the saved custom background, "" when none is saved.
     */
    public static String CUSTOM_IMAGE_LOCATION = "";
}
