package com.lantavel.template.interfaces;

public interface ThemeClickInterface {
    /**
     * Passes the background drawable id, the theme number and the letters overlay drawable name.
     */
    void onThemeClick(int backgroundResource, int themeNumber, String lettersOverlayName);
}
