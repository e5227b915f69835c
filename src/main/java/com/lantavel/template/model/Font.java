/*
 * Pairs a font's name with its resource id, and sorts fonts by the number after the first
 * underscore in the name rather than alphabetically.
 */
package com.lantavel.template.model;

public class Font implements Comparable {
    private final String nameOfFont;
    private final int fontId;

    public Font(String nameOfFont, int fontId) {
        this.nameOfFont = nameOfFont;
        this.fontId = fontId;
    }

    public int getFontId() {
        return fontId;
    }

    public String getNameOfFont() {
        return nameOfFont;
    }

    @Override
    public int compareTo(Object obj) {
        Font f = (Font) obj;
        // For "font_3" against "font_10", this gives 3 - 10 = -7, so font_3 sorts first. A name
        // with no underscore, or no number after it, throws.
        int val1 = Integer.parseInt(f.getNameOfFont().split("_")[1]);
        int val2 = Integer.parseInt(this.nameOfFont.split("_")[1]);
        // ascending order
        return val2 - val1;
    }
}
