/*
 * Drives the language picker opened from Settings and checks what its save button writes under
 * selected_languages. The value is the codes of the tapped rows, each followed by a comma, with at
 * most four. Whether a row is selected is read back from its background drawable.
 */
package com.lantavel.template.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.template.AppTestBase;
import com.lantavel.template.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LanguageSelectionActivityTest extends AppTestBase {

    private LanguageSelectionActivity languages;

    @Before
    public void open() throws Exception {
        setKeyboard(true, true);
        languages = SettingsActivityTest.open(R.id.btn_language, LanguageSelectionActivity.class).get();
    }

    private View row(int position) {
        return ((RecyclerView) languages.findViewById(R.id.languages_recycler_view)).getChildAt(position);
    }

    private boolean selected(int position) {
        // A row counts as selected only when its background was inflated from list_item_bg_sel.
        return shadowOf(row(position).getBackground()).getCreatedFromResId() == R.drawable.list_item_bg_sel;
    }

    private String save() {
        languages.findViewById(R.id.save_languages).performClick();
        assertTrue(languages.isFinishing());
        // Reads back null when nothing is stored under the key.
        return PreferenceManager.getDefaultSharedPreferences(languages).getString("selected_languages", null);
    }

    @Test
    public void tappedLanguagesAreSavedAndShownOnReopen() throws Exception {
        row(0).performClick();
        row(1).performClick();
        // Rows 0 and 1 save as en,de, in tap order, with a comma after each code.
        assertEquals("en,de,", save());

        // Reopening shows the saved rows as selected.
        open();
        assertTrue(selected(0));
        assertTrue(selected(1));
        assertFalse(selected(2));
        // Tapping a selected row unselects it. With both rows unselected, save reads back null.
        row(0).performClick();
        row(1).performClick();
        assertNull(save());
    }

    @Test
    public void fifthLanguageIsRefusedWithToast() throws Exception {
        for (int i = 0; i < 5; i++) {
            row(i).performClick();
        }
        // The fifth tap is refused. Exactly one toast appears, row 4 stays unselected, and only
        // the first four codes are saved.
        assertEquals(languages.getString(R.string.select_max_4_lang), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertFalse(selected(4));
        assertEquals("en,de,fr,es,", save());
    }
}
