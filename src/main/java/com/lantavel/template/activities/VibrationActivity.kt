/*
 * Lets the user choose one of five vibration modes, each shown as a row with a switch image, and
 * stores the choice in shared preferences. onCreate reads "VIB_MODE" (2 when unset) and passes it
 * through setVibration, so opening the screen re-saves that mode and gives one preview buzz. Every
 * click on a mode row goes through onClick to setVibration. That method maps the mode to a
 * duration, writes "vibrate_on", LatinIME.PREF_VIBRATE_LEN and "VIB_MODE", redraws the switches
 * and vibrates once at that length. Banner and back-button handling go through ThaliaAdManager
 * callbacks, and interstitialClosed finishes the screen after a Back interstitial.
 */
package com.lantavel.template.activities

import android.app.Activity
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.preference.PreferenceManager
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.gms.ads.AdView
import com.lantavel.template.LatinIME
import com.lantavel.template.R
import com.lantavel.template.SharedPreferencesCompat
import com.lantavel.template.helpers.ThaliaAdManager

import kotlinx.android.synthetic.main.activity_vibration.*

class VibrationActivity : Activity(), View.OnClickListener, ThaliaAdManager.BannerListenerInterface,
    ThaliaAdManager.OnInterstitialClosed {

    private lateinit var mSharedPreferences: SharedPreferences
    // Current mode: 0 means off and 1 to 4 give increasingly long vibrations; any other value
    // matches no branch in setVibration or setVibrationButtons.
    private var mVibrationMode = 0

    private lateinit var banner: AdView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vibration)

        banner = ThaliaAdManager.getInstance().createBanner(this, this)
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        mVibrationMode = mSharedPreferences.getInt("VIB_MODE", 2)
        initViews()
        setVibration(mVibrationMode)
    }

    private fun initViews() {
        vibration_off.setOnClickListener(this)
        vibration_1.setOnClickListener(this)
        vibration_2.setOnClickListener(this)
        vibration_3.setOnClickListener(this)
        vibration_4.setOnClickListener(this)
        back_button.setOnClickListener(this)
    }

    // For modes 0 to 4, exactly one switch is shown on and the other four off; any other mode
    // leaves every image unchanged.
    private fun setVibrationButtons(mode: Int) {
        when (mode) {
            0 -> {
                vibration_off_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_on))
                vibration_1_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_2_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_3_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_4_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
            }
            1 -> {
                vibration_off_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_1_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_on))
                vibration_2_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_3_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_4_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
            }
            2 -> {
                vibration_off_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_1_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_2_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_on))
                vibration_3_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_4_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
            }
            3 -> {
                vibration_off_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_1_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_2_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_3_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_on))
                vibration_4_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
            }
            4 -> {
                vibration_off_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_1_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_2_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_3_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_off))
                vibration_4_switch.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.switch_on))
            }
        }
    }

    // Modes map to durations in milliseconds as 0 → none, 1 → 20, 2 → 70, 3 → 200, 4 → 400. For
    // mode 3, it stores vibrate_on=true, PREF_VIBRATE_LEN=200 and VIB_MODE=3, then buzzes for 200
    // ms.
    private fun setVibration(mode: Int) {
        // Stays 0 for mode 0 and for any mode outside 0 to 4.
        var vibrationDuration: Long = 0
        val edit = mSharedPreferences.edit()
        mVibrationMode = mode
        Log.v("VIB_TEST", "mode: $mode")
        when (mVibrationMode) {
            0 -> {
                // Turning vibration off leaves the previously stored PREF_VIBRATE_LEN untouched,
                // so the last length stays in preferences.
                edit.putBoolean("vibrate_on", false)
                edit.putInt("VIB_MODE", 0)
            }
            1 -> {
                edit.putBoolean("vibrate_on", true)
                edit.putInt(LatinIME.PREF_VIBRATE_LEN, 20)
                edit.putInt("VIB_MODE", 1)
                vibrationDuration = 20
            }
            2 -> {
                edit.putBoolean("vibrate_on", true)
                edit.putInt(LatinIME.PREF_VIBRATE_LEN, 70)
                edit.putInt("VIB_MODE", 2)
                vibrationDuration = 70
            }
            3 -> {
                edit.putBoolean("vibrate_on", true)
                edit.putInt(LatinIME.PREF_VIBRATE_LEN, 200)
                edit.putInt("VIB_MODE", 3)
                vibrationDuration = 200
            }
            4 -> {
                edit.putBoolean("vibrate_on", true)
                edit.putInt(LatinIME.PREF_VIBRATE_LEN, 400)
                edit.putInt("VIB_MODE", 4)
                vibrationDuration = 400
            }
        }
        setVibrationButtons(mode)
        // A mode outside 0 to 4 reaches this point with an empty editor, so the stored preferences
        // do not change.
        SharedPreferencesCompat.apply(edit)
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // From API 26 the one-shot effect also takes an amplitude; 200 is on the 1 to 255 scale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // createOneShot rejects a duration of 0, which mode 0 produces. The catch then plays a
            // 1 ms pulse instead, so choosing off still gives a brief tick on these versions.
            try {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        vibrationDuration,
                        200
                    )
                )
            } catch (e: Exception) {
                vibrator.vibrate(
                    VibrationEffect.createOneShot(
                        1,
                        200
                    )
                )
            }
        } else {
            // Before API 26 the duration is passed directly, so mode 0 requests a 0 ms vibration.
            vibrator.vibrate(vibrationDuration)
        }
    }

    // Dispatches by view id. Only the back button and the five mode rows are registered in
    // initViews, so only those ids are expected here.
    override fun onClick(v: View) {
        when (v.id) {
            // No interstitial shown means the screen closes at once; otherwise interstitialClosed
            // closes it after the ad is dismissed.
            R.id.back_button -> if (!ThaliaAdManager.getInstance().showInterstitial(resources.getInteger(R.integer.Back), this)) finish()
            R.id.vibration_1 -> setVibration(1)
            R.id.vibration_2 -> setVibration(2)
            R.id.vibration_3 -> setVibration(3)
            R.id.vibration_4 -> setVibration(4)
            R.id.vibration_off -> setVibration(0)
        }
    }

    override fun bannerLoaded(isLoaded: Boolean) {
        if (isLoaded) {
            // Clearing first means a repeated load callback can re-add the same banner without it
            // still having a parent.
            adsdkContent.removeAllViews()
            adsdkContent.addView(banner)
            adsdkContent.visibility = View.VISIBLE
        }
    }

    override fun interstitialClosed(type: Int) {
        // Only an interstitial shown for the Back action closes the screen; closures of other
        // types leave it open.
        if (type == resources.getInteger(R.integer.Back)) {
            System.gc()
            finish()
        }
    }

    // The hardware back key closes the screen directly, without the interstitial the on-screen
    // back button may show.
    override fun onBackPressed() {
        finish()
    }
}
