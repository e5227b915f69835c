/*
 * Checks that Font's natural order follows the number in the font's name, so font_10 sorts after
 * font_2, where plain text order would put it first.
 */
package com.lantavel.template.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class FontTest {

    @Test
    public void fontsSortByTheNumberInTheirNames() {
        List<Font> fonts = Arrays.asList(new Font("font_10", 10), new Font("font_2", 2), new Font("font_1", 1));
        Collections.sort(fonts);
        assertEquals(1, fonts.get(0).getFontId());
        assertEquals(2, fonts.get(1).getFontId());
        assertEquals(10, fonts.get(2).getFontId());
    }
}
