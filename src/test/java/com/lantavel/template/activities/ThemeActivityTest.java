/*
 * Opens the theme grid from the customize screen's background theme button and checks the preset
 * at adapter position 1. Its preview must show bg_2, theme_overlay_6 and letters_overlay_2, and
 * tapping its image must return RESULT_OK with those values as extras and finish the grid.
 */
package com.lantavel.template.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.template.AppTestBase;
import com.lantavel.template.R;

import org.junit.Test;

public class ThemeActivityTest extends AppTestBase {

    @Test
    public void gridShowsPresetThemesAndTapReturnsTheirExtras() throws Exception {
        setKeyboard(true, true);
        CustomizeActivity customize = CustomizeActivityTest.open(CustomizeActivityTest.settings());
        customize.findViewById(R.id.select_background_theme).performClick();
        ThemeActivity theme = follow(customize, ThemeActivity.class);
        // Lets the RecyclerView bind and lay out; without this step
        // findViewHolderForAdapterPosition can return null and the next line fails.
        idle();
        View row = ((RecyclerView) theme.findViewById(R.id.theme_recycler_view)).findViewHolderForAdapterPosition(1).itemView;
        assertTrue(CustomizeActivityTest.shows(row, R.id.select_background_image, R.drawable.bg_2));
        assertTrue(CustomizeActivityTest.shows(row, R.id.theme_buttons_overlay, R.drawable.theme_overlay_6));
        assertTrue(CustomizeActivityTest.shows(row, R.id.font_color_overlay, R.drawable.letters_overlay_2));

        row.findViewById(R.id.select_background_image).performClick();
        Intent result = shadowOf(theme).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(theme).getResultCode());
        // Each extra is encoded differently: the background as a drawable resource id, the overlay
        // as the plain number 6 and the letters overlay as a resource name string, so whatever
        // reads this result must decode each one its own way.
        assertEquals(R.drawable.bg_2, result.getIntExtra(theme.getString(R.string.keyboard_background_key), 0));
        assertEquals(6, result.getIntExtra(theme.getString(R.string.keyboard_theme_overlay_key), 0));
        assertEquals("letters_overlay_2", result.getStringExtra(theme.getString(R.string.keyboard_letters_overlay_key)));
        assertTrue(theme.isFinishing());
    }
}
