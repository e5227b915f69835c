/*
 * Shows a list of sounds, keeps the chosen position in the "sound_type" preference and plays the
 * matching raw resource through a SoundPool. Taps arrive from SoundListAdapter through
 * onSoundItemClicked, which highlights the row, saves the position and starts an asynchronous load
 * whose completion callback plays the sample. The banner is inserted only when ThaliaAdManager
 * reports it loaded. The on-screen back button may show an interstitial first, in which case
 * interstitialClosed finishes the screen.
 */
package com.lantavel.template.activities

import android.app.Activity
import android.content.SharedPreferences
import android.media.SoundPool
import android.os.Bundle
import android.preference.PreferenceManager
import android.view.View

import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import com.google.android.gms.ads.AdView
import com.lantavel.template.R
import com.lantavel.template.adapters.SoundListAdapter
import com.lantavel.template.helpers.ThaliaAdManager
import com.lantavel.template.interfaces.InterfaceSoundItemClickListener

import kotlinx.android.synthetic.main.activity_sound.*

class SoundActivity : Activity(), ThaliaAdManager.BannerListenerInterface,
    ThaliaAdManager.OnInterstitialClosed, InterfaceSoundItemClickListener {

    private lateinit var mSharedPreferences: SharedPreferences
    // Position restored from "sound_type", 1 when nothing has been saved; used only to highlight
    // the row at start.
    private var mSelectedSound = 0
    // False from the moment a load starts until its load-complete callback runs.
    private var sampleReady = true
    // SoundPool sound ID returned by the most recent load, or 0 when nothing was loaded.
    private var audioID = 0

    private lateinit var mSoundListAdapter: SoundListAdapter
    private lateinit var mSoundPool: SoundPool
    private lateinit var banner: AdView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sound)

        // At most three streams play at once; a further play call beyond that may stop a
        // lower-priority stream.
        mSoundPool = SoundPool.Builder().setMaxStreams(3).build()
        banner = ThaliaAdManager.getInstance().createBanner(this, this)

        initializeViews()
    }

    private fun initializeViews() {
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
        mSelectedSound = mSharedPreferences.getInt("sound_type", 1)

        mSoundListAdapter = SoundListAdapter(this, this)

        sound_recycler_view.adapter = mSoundListAdapter
        sound_recycler_view.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        sound_recycler_view.itemAnimator = DefaultItemAnimator()
        (sound_recycler_view.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mSoundListAdapter.setSound(mSelectedSound)
        // showInterstitial returning false means no ad was shown, so the screen closes at once;
        // otherwise interstitialClosed closes it.
        back_button.setOnClickListener { if (!ThaliaAdManager.getInstance().showInterstitial(resources.getInteger(R.integer.Back), this)) finish() }
    }

    // The hardware back key closes the screen directly, without the interstitial the on-screen
    // button may show.
    override fun onBackPressed() {
        finish()
    }

    override fun onDestroy() {
        mSoundPool.stop(audioID)
        mSoundPool.release()
        super.onDestroy()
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
        if (type == resources.getInteger(R.integer.Back)) {
            System.gc()
            finish()
        }
    }

    override fun onSoundItemClicked(position: Int) {
        mSoundListAdapter.setSound(position)
        mSharedPreferences.edit().putInt("sound_type", position).apply()

        // play sound
        playSound(position)
    }

    private fun playSound(mSoundType: Int) {
        // Position 0 or less never loads anything (audioID becomes 0), and a tap while a load is
        // pending is not queued: audioID keeps the pending sample, so only one load is in flight.
        audioID = if (mSoundType <= 0) {
            0
        } else if (!sampleReady) {
            audioID
        } else {
            sampleReady = false
            // Position 3, for example, resolves to the raw resource named "sound3" and is loaded
            // with priority 1.
            mSoundPool.load(applicationContext, applicationContext.resources
                    .getIdentifier("sound$mSoundType", "raw", packageName),
                1)
        }
        // The listener is replaced on every call and always plays the current audioID. A tap on
        // position 0 or less starts no load, so nothing plays unless an earlier load is still
        // pending.
        mSoundPool.setOnLoadCompleteListener { _, _, _ ->
            mSoundPool.play(audioID, 1f, 1f, 1, 0, 1f)
            sampleReady = true
        }
    }
}
