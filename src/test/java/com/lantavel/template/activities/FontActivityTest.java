/*
 * Checks the font picker reached from the customize screen. Each list row must be drawn in its own
 * font, and saving must write the chosen font's resource id to default shared preferences under
 * selected_font_key. Both tests go through open(), which walks from the customize screen to the
 * picker, so the picker starts from the intent a real tap produces.
 */
package com.lantavel.template.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.template.AppTestBase;
import com.lantavel.template.R;
import com.lantavel.template.UIApplication;
import com.lantavel.template.model.Font;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/**
 * Native graphics mode covers every test here, so the typeface comparisons run under real font
 * rendering.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontActivityTest extends AppTestBase {

    /**
     * The keyboard has to be enabled and default before the customize screen opens. idle() runs
     * before the rows are read.
     */
    private FontActivity open() throws Exception {
        setKeyboard(true, true);
        CustomizeActivity customize = CustomizeActivityTest.open(CustomizeActivityTest.settings());
        customize.findViewById(R.id.select_keyboard_font).performClick();
        FontActivity font = follow(customize, FontActivity.class);
        idle();
        return font;
    }

    @Test
    public void rowsDrawnInTheirFontsAndSaveStoresTappedFont() throws Exception {
        FontActivity font = open();
        RecyclerView list = font.findViewById(R.id.font_recycler_view);
        List<Font> fonts = UIApplication.fonts;
        assertEquals("font_1", fonts.get(0).getNameOfFont());
        assertEquals("font_2", fonts.get(1).getNameOfFont());
        // Every font gets one row, so the child count equals the list size. The loop then checks
        // each row's typeface against the font resource at the same index.
        assertEquals(fonts.size(), list.getChildCount());
        for (int i = 0; i < fonts.size(); i++) {
            assertEquals(ResourcesCompat.getFont(font, fonts.get(i).getFontId()),
                    ((TextView) list.getChildAt(i)).getTypeface());
        }

        list.getChildAt(1).performClick();
        font.findViewById(R.id.save_font).performClick();
        // getInt falls back to 0, which no resource id equals, so a missing key fails this check.
        assertEquals(fonts.get(1).getFontId(), PreferenceManager.getDefaultSharedPreferences(font)
                .getInt(font.getString(R.string.selected_font_key), 0));
        assertEquals(Activity.RESULT_OK, shadowOf(font).getResultCode());
        assertTrue(font.isFinishing());
    }

    @Test
    public void saveWithoutTapStoresFirstFont() throws Exception {
        FontActivity font = open();
        // Saving with no tap stores index 0, so the picker starts with the first font chosen.
        font.findViewById(R.id.save_font).performClick();
        assertEquals(UIApplication.fonts.get(0).getFontId(), PreferenceManager.getDefaultSharedPreferences(font)
                .getInt(font.getString(R.string.selected_font_key), 0));
    }
}
