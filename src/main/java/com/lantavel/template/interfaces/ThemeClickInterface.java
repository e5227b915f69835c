package com.lantavel.template.interfaces;

public interface ThemeClickInterface {
    /**
     * Passes the theme key and name together with its position.
     */
    void onThemeClick(int pos,int thKey, String name);
}
