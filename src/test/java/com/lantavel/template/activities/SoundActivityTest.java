/*
 * Opens the sound screen through the settings screen and checks one tap end to end. The list shows
 * an off row and the named sounds, with row 1 switched on at first. Tapping row 2 must store 2 as
 * sound_type, move the switch image to row 2 and play R.raw.sound2. The SoundPool is read from the
 * activity's private mSoundPool field and driven through Robolectric's shadow, which plays a
 * sample only after its load is reported, so the test reports each load itself.
 */
package com.lantavel.template.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lantavel.template.AppTestBase;
import com.lantavel.template.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

public class SoundActivityTest extends AppTestBase {

    @Test
    public void tapSelectsRowStoresTypeAndPlaysItsSound() throws Exception {
        setKeyboard(true, true);
        SoundActivity sound = SettingsActivityTest.open(R.id.btn_sound, SoundActivity.class).get();
        RecyclerView list = sound.findViewById(R.id.sound_recycler_view);
        // Four rows: row 0 holds the off text and row n shows key_sound_names[n], as the check on
        // row 2 shows.
        assertEquals(4, list.getChildCount());
        assertEquals(sound.getString(R.string.sound_off), ((TextView) list.getChildAt(0).findViewById(R.id.sound_text_view)).getText().toString());
        assertEquals(sound.getResources().getStringArray(R.array.key_sound_names)[2],
                ((TextView) list.getChildAt(2).findViewById(R.id.sound_text_view)).getText().toString());
        assertTrue(switchedOn(list, 1));

        list.getChildAt(2).performClick();
        idle();
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(sound).getInt("sound_type", -1));
        assertTrue(switchedOn(list, 2));
        assertFalse(switchedOn(list, 1));
        // Reflection ties the test to the field name mSoundPool, so renaming that field breaks
        // this line.
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(sound, "mSoundPool"));
        pool.notifyResourceLoaded(R.raw.sound2, true);
        assertTrue(pool.wasResourcePlayed(R.raw.sound2));
        assertFalse(pool.wasResourcePlayed(R.raw.sound1));

        // A tap while a sample still loads keeps that pending sample playing.
        list.getChildAt(3).performClick();
        list.getChildAt(1).performClick();
        // Only sound3's load is reported, so the sample played is the one that was pending when
        // row 1 was tapped.
        pool.notifyResourceLoaded(R.raw.sound3, true);
        assertTrue(pool.wasResourcePlayed(R.raw.sound3));
    }

    private static boolean switchedOn(RecyclerView list, int row) {
        ImageView view = list.getChildAt(row).findViewById(R.id.sound_switch_view);
        // Compares the resource the switch drawable was created from, so the check depends on
        // R.drawable.switch_on being the image for the on state.
        return shadowOf(view.getDrawable()).getCreatedFromResId() == R.drawable.switch_on;
    }
}
