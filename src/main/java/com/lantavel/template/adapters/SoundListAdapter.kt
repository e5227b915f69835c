/*
 * Lists sound names from a string array resource, and each row carries a switch image that is on
 * only for the selected row. Row 0 always shows the sound_off string in place of its array entry.
 * setSound moves the selection by rebinding the old row and the new row. Every row is as wide as
 * the screen and one sixth of that tall. A tap passes the row's adapter position to the listener.
 */
package com.lantavel.template.adapters

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lantavel.template.R
import com.lantavel.template.interfaces.InterfaceSoundItemClickListener

class SoundListAdapter(private val context: Context, private val mInterfaceSoundItemClickListener: InterfaceSoundItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Item count is the array length, and entry 0 counts as a row even though its text is never
     * shown.
     */
    private var soundNames: Array<String> = context.resources.getStringArray(R.array.key_sound_names)
    /**
     * Both switch drawables are loaded once in init and shared by every row's ImageView.
     */
    private val animationOff: Drawable?
    private val animationOn: Drawable?
    private var selectedSound: Int = 0

    init {
        animationOff = ContextCompat.getDrawable(context, R.drawable.switch_off)
        animationOn = ContextCompat.getDrawable(context, R.drawable.switch_on)
    }

    override fun onCreateViewHolder(parent: ViewGroup, position: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.layout_item_sound_language_selector, parent, false)
        return SoundItem(view)
    }

    override fun getItemCount(): Int {
        return soundNames.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = holder as SoundItem
        // Position 0 is the "off" choice, so it gets a fixed label.
        if (position == 0) {
            item.soundTextView.text = context.resources.getString(R.string.sound_off)
        } else {
            item.soundTextView.text = soundNames[position]
        }

        // The switch shows on only for the row matching selectedSound, which starts at 0 (off).
        if (position == selectedSound) {
            item.soundSwitchView.setImageDrawable(animationOn)
        } else {
            item.soundSwitchView.setImageDrawable(animationOff)
        }
    }

    /**
     * The old row is notified before selectedSound is reassigned so that it rebinds as off;
     * picking the same row just notifies it twice.
     */
    fun setSound(soundPosition: Int) {
        notifyItemChanged(selectedSound)
        selectedSound = soundPosition
        notifyItemChanged(soundPosition)
    }

    inner class SoundItem(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        var soundTextView: TextView = itemView.findViewById(R.id.sound_text_view)
        var soundSwitchView: ImageView = itemView.findViewById(R.id.sound_switch_view)


        init {
            itemView.setOnClickListener(this)
            // The context must be an Activity, because the cast throws ClassCastException
            // otherwise.
            val displayMetrics = DisplayMetrics()
            (context as Activity).windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            // Height is width/6 rounded down, e.g. 1080 px wide gives rows 180 px tall.
            itemView.layoutParams = ViewGroup.LayoutParams(width, Math.floor((width / 6.0f).toDouble()).toInt())
        }

        override fun onClick(view: View) {
            // The position is reported as is, including NO_POSITION (-1) if the holder is unbound.
            mInterfaceSoundItemClickListener.onSoundItemClicked(adapterPosition)
        }
    }
}
