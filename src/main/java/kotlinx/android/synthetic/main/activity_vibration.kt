/*
 * Extension properties usable on any Activity, each looking its id up afresh on every read.
 * back_button and adsdkContent repeat names that the activity_sound package also declares; a
 * caller gets whichever package it imports, and both resolve the same R ids.
 */
package kotlinx.android.synthetic.main.activity_vibration

import android.app.Activity
import android.widget.ImageView
import android.widget.RelativeLayout
import com.lantavel.template.R

// The views of layout activity_vibration that VibrationActivity uses, found by id.
val Activity.vibration_off: RelativeLayout get() = findViewById(R.id.vibration_off)
val Activity.vibration_1: RelativeLayout get() = findViewById(R.id.vibration_1)
val Activity.vibration_2: RelativeLayout get() = findViewById(R.id.vibration_2)
val Activity.vibration_3: RelativeLayout get() = findViewById(R.id.vibration_3)
val Activity.vibration_4: RelativeLayout get() = findViewById(R.id.vibration_4)
/**
 * Each row and its switch image are separate ids, so a row and the image inside it take two
 * lookups.
 */
val Activity.vibration_off_switch: ImageView get() = findViewById(R.id.vibration_off_switch)
val Activity.vibration_1_switch: ImageView get() = findViewById(R.id.vibration_1_switch)
val Activity.vibration_2_switch: ImageView get() = findViewById(R.id.vibration_2_switch)
val Activity.vibration_3_switch: ImageView get() = findViewById(R.id.vibration_3_switch)
val Activity.vibration_4_switch: ImageView get() = findViewById(R.id.vibration_4_switch)
val Activity.back_button: ImageView get() = findViewById(R.id.back_button)
val Activity.adsdkContent: RelativeLayout get() = findViewById(R.id.adsdkContent)
