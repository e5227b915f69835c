/*
 * Shows theme preview buttons in the order given by the button_order resource, with one native ad
 * cell inserted at adapter position 8. Because of that cell there is one more item than entries,
 * and theme positions at 8 or above map to array index position-1. A theme cell shows the
 * selection marker when its numeric id equals selectedTheme. It shows a reward-video badge when
 * the theme is listed in reward_video_themes and its "KEY_THEME_<id>" preference is not true. The
 * ad cell requests an ad from ThaliaAdManager while none is held, and nativeLoaded stores the
 * result and rebinds position 8 so the ad gets filled in.
 */
package com.lantavel.template.adapters

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.lantavel.template.R
import com.lantavel.template.helpers.ThaliaAdManager
import com.lantavel.template.interfaces.ThemeButtonClickListener
import java.util.Objects

class ThemeButtonAdapter(private val context: Context, private val mThemeButtonClickListener: ThemeButtonClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), ThaliaAdManager.NativeListenerInterface {
    /**
     * Each entry is a theme id as a string. It is parsed with toInt for comparisons and click
     * reports, and also used to build drawable names.
     */
    private val btnOrder: Array<String>
    /**
     * Assigning a new value rebinds every item, so the selection marker moves.
     */
    var selectedTheme: Int = 0
        set(selectedThemeInt) {
            field = selectedThemeInt
            notifyDataSetChanged()
        }
    /**
     * Preferences file named after the package, read here only for per-theme unlock flags.
     */
    private val sharedPreferences: SharedPreferences
    private val THEME_ITEM_VIEW_TYPE = 0
    private val NATIVE_ITEM_VIEW_TYPE = 1
    /**
     * Stays null until nativeLoaded supplies an ad. nativeLoaded may also store null, in which
     * case the next bind of the slot requests again.
     */
    private var unifiedNativeAd: UnifiedNativeAd? = null
    private val rewardVideoThemes: Array<String>
    /**
     * Scratch index into btnOrder, starting at -1 and rewritten at the start of every theme bind.
     */
    private var newPosition = -1

    init {
        sharedPreferences = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        btnOrder = context.resources.getStringArray(R.array.button_order)
        rewardVideoThemes = context.resources.getStringArray(R.array.reward_video_themes)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == THEME_ITEM_VIEW_TYPE) {
            val view = inflater.inflate(R.layout.layout_item_theme_button, parent, false)
            return ButtonViewHolder(view)
        } else if (viewType == NATIVE_ITEM_VIEW_TYPE) {
            val view = inflater.inflate(R.layout.layout_item_native, parent, false)
            return NativeViewHolder(view)
        }
        // getItemViewType only returns the two types above, so this return serves only as a
        // default.
        val view = inflater.inflate(R.layout.layout_item_theme_button, parent, false)
        return ButtonViewHolder(view)


    }

    override fun getItemViewType(position: Int): Int {
        if (position == 8) {
            // Native ad slot
            return NATIVE_ITEM_VIEW_TYPE
        }
        return THEME_ITEM_VIEW_TYPE
    }

    override fun getItemCount(): Int {
        // The array is re-read on every call, and 1 is added for the ad cell, e.g. 12 entries give
        // 13 items: themes at 0–7 and 9–12, ad at 8.
        return context.resources.getStringArray(R.array.button_order).size + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewType = getItemViewType(position)

        if (itemViewType == THEME_ITEM_VIEW_TYPE) {
            val buttonHolder = holder as ButtonViewHolder


            // Skips over the ad slot, e.g. position 9 maps to btnOrder[8] and position 7 to
            // btnOrder[7].
            if (position >= 8) {
                newPosition = position - 1
            } else {
                newPosition = position
            }

            Log.v("BTN_TEST", "position: " + newPosition + ", btn: " + btnOrder[newPosition])

            // Each id needs a drawable named btn<id>_preview, e.g. id 3 looks up btn3_preview.
            Glide.with(this.context)
                    .asDrawable()

                    .load(ContextCompat.getDrawable(context, context.resources.getIdentifier("btn" + btnOrder[newPosition] + "_preview", "drawable", context.packageName)))
                    .into(buttonHolder.buttonImage)


            // INVISIBLE rather than GONE keeps the marker's space, so cells stay the same size.
            if (btnOrder[newPosition].toInt() == selectedTheme) {
                buttonHolder.buttonSelector.visibility = View.VISIBLE
            } else {
                buttonHolder.buttonSelector.visibility = View.INVISIBLE
            }


            // Badge shown for a reward theme until KEY_THEME_<id> reads true, e.g. id 5 stays
            // badged while KEY_THEME_5 is absent or false.
            if (rewardVideoThemes.contains(btnOrder[newPosition]) && !sharedPreferences.getBoolean("KEY_THEME_" + btnOrder[newPosition], false)) {
                Log.v("RV_TEST", "true: " + newPosition)
                buttonHolder.videoRewardImage.visibility = View.VISIBLE
            } else {
                Log.v("RV_TEST", "false: " + newPosition)
                buttonHolder.videoRewardImage.visibility = View.INVISIBLE
            }


            // The listener repeats the slot-skipping mapping on the position captured at bind time
            // and reports the parsed theme id, not the position.
            buttonHolder.buttonImage.setOnClickListener { view ->
                if (position >= 8) {
                    mThemeButtonClickListener.themeButtonClicked(btnOrder[position - 1].toInt())
                } else {
                    mThemeButtonClickListener.themeButtonClicked(btnOrder[position].toInt())
                }
            }
        } else if (itemViewType == NATIVE_ITEM_VIEW_TYPE) {
            val nativeHolder = holder as NativeViewHolder


            // With no ad held, every bind of this slot calls loadNativeAd, and the loader stays
            // visible as set in the holder's init.
            if (unifiedNativeAd == null) {
                ThaliaAdManager.getInstance().loadNativeAd(this)
            } else {
                nativeHolder.nativeLoader?.visibility = View.INVISIBLE
                nativeHolder.adView?.visibility = View.VISIBLE
                // Reached only when an ad is held, which makes the !! succeed.
                populateNativeAdView(unifiedNativeAd!!, nativeHolder.adView)
            }
        }

    }


    /**
     * adView must be non-null, with its headline, body and call-to-action views registered in
     * NativeViewHolder. Otherwise requireNonNull or !! throws NullPointerException.
     */
    private fun populateNativeAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView?) {
        (Objects.requireNonNull<View>(adView?.headlineView) as TextView).text = nativeAd.headline
        (Objects.requireNonNull<View>(adView!!.bodyView) as TextView).text = nativeAd.body
        (Objects.requireNonNull<View>(adView!!.callToActionView) as Button).text = nativeAd.callToAction


        // Attaches the ad to the view after its text fields have been filled from the same ad.
        adView!!.setNativeAd(nativeAd)
    }

    /**
     * Callback for loadNativeAd(this). Only position 8 is rebound, and that bind fills the ad view
     * if the stored ad is non-null.
     */
    override fun nativeLoaded(unifiedNativeAd: UnifiedNativeAd?) {
        this.unifiedNativeAd = unifiedNativeAd

        notifyItemChanged(8)
    }


    /**
     * The selector drawable is set once when the holder is created, and binds only toggle its
     * visibility.
     */
    inner class ButtonViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val buttonSelector: ImageView = itemView.findViewById(R.id.theme_button_selector)
        val buttonImage: ImageView = itemView.findViewById(R.id.theme_button_image)
        val videoRewardImage: ImageView = itemView.findViewById(R.id.theme_reward_video)

        init {

            this.buttonSelector.setImageDrawable(ContextCompat.getDrawable(itemView.context, R.drawable.btn_theme_selected))
        }
    }


    inner class NativeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Both views are nullable because findViewById can return null, so every later use goes
         * through ?.
         */
        val adView: UnifiedNativeAdView?
        val nativeLoader: RelativeLayout?

        init {
            adView = itemView.findViewById(R.id.native_view)
            nativeLoader = itemView.findViewById(R.id.native_loader)

            // The loader or the ad view is chosen by whether an ad had arrived when this holder
            // was created; a bind with an ad shows the ad view.
            if (this@ThemeButtonAdapter.unifiedNativeAd == null) {
                nativeLoader?.visibility = View.VISIBLE
                adView?.visibility = View.INVISIBLE
            } else {
                nativeLoader?.visibility = View.INVISIBLE
                adView?.visibility = View.VISIBLE
            }

            // Registering these children tells the ad view which view shows each asset.
            // populateNativeAdView depends on the headline, body and call-to-action views set
            // here.
            adView?.mediaView = adView?.findViewById(R.id.mediaView)
            adView?.headlineView = adView?.findViewById(R.id.txtTittle)
            adView?.bodyView = adView?.findViewById(R.id.txtBody)
            adView?.callToActionView = adView?.findViewById(R.id.btnCTA)

        }

    }
}
