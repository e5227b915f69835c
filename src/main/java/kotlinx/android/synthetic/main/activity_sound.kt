/*
 * Every read calls findViewById again and keeps nothing, so each property is only usable while the
 * activity's content holds a view with that id.
 */
package kotlinx.android.synthetic.main.activity_sound

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.template.R

// The views of layout activity_sound that SoundActivity uses, found by id.
val Activity.sound_recycler_view: RecyclerView get() = findViewById(R.id.sound_recycler_view)
val Activity.back_button: ImageView get() = findViewById(R.id.back_button)
val Activity.adsdkContent: RelativeLayout get() = findViewById(R.id.adsdkContent)
