/*
 * Wraps the Google Mobile Ads SDK behind one shared manager for app-open, interstitial, rewarded
 * video, banner and native ads. setContext(Activity) must come first: it stores the contexts,
 * initializes MobileAds and starts the app-open load. Either app-open callback then calls
 * LoadAllInterstitials, which builds one MyInterstitial per entry of the action_names array.
 * Interstitials are keyed by that array index and shown only every N calls, with a countdown kept
 * in SharedPreferences. Rewarded, banner and native ads are created on request, and their results
 * reach callers through the nested listener interfaces.
 */
package com.lantavel.template.helpers;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lantavel.template.R;
import com.lantavel.template.activities.MainActivity;

public class ThaliaAdManager {
    private static final String LOG_TAG = "THALIA_AD_MANAGER";
    /**
     * Static, so the flag is shared by every instance and by the static PrintV and PrintE helpers;
     * it is not reset by destroyInstance.
     */
    private static boolean LogOn = false;
    private static ThaliaAdManager ourInstance = null;
    private Activity mActivity;
    private Context mAppContext;
    private String testDevice = "";
    private boolean interstitialsLoaded = false;
    /**
     * Listener from setContext(Activity); it is called only when the app-open ad is dismissed,
     * with the R.integer.Start value as the id.
     */
    private OnInterstitialClosed interstitialClosedInterface;

    private RewardedAd mRewardedAd;
    private IRewardVideoFinished iRewardVideoFinished;
    /**
     * Set by onUserEarnedReward and read when the rewarded ad closes, so the closing callback
     * learns whether the reward was earned before the flag is cleared.
     */
    boolean shouldGetReward = false;

    /**
     * Keyed by the index into R.array.action_names; stays null until loadInterstitials runs, and
     * showInterstitial returns false while it is null.
     */
    private SparseArray<MyInterstitial> interstitials;


    private ThaliaAdManager() {
    }

    /**
     * Lazily creates the single instance on first call; after destroyInstance the next call builds
     * a fresh one with every field at its default.
     */
    public static ThaliaAdManager getInstance() {
        if (ourInstance == null) {
            ourInstance = new ThaliaAdManager();
        }
        return ourInstance;
    }

    /**
     * Set the test Ad device; on this device you will receive test ads instead of real ads
     *
     * @param _testDevice
     */
    public void setTestDevice(String _testDevice) {
        testDevice = _testDevice;
    }


    /**
     * Set The Activity Context
     * set the context for the mActivity and the appcontext (Activity.getApplicationContext),
     * initializes MobileAds and loads the app open ad
     *
     * @param activity  Pass the activity to get both the Activity and ApplicationContext
     * @param mListener called when the app open ad is closed
     */
    public void setContext(Activity activity, OnInterstitialClosed mListener) {
        Log.v(LOG_TAG, "To see ThaliaAdManager Ad Logs filter logcat with THALIA_AD_MANAGER");
        Log.v(LOG_TAG, "To turn logs off after getting an instance of ThaliaAdManager call method setLogOnOf(false)");
        mActivity = activity;
        mAppContext = mActivity.getApplicationContext();
        interstitialClosedInterface = mListener;
        MobileAds.initialize(mAppContext, mAppContext.getString(R.string.admob_app_id));
        loadAppOpen();
    }

    /**
     * Set the app context
     *
     * @param mContext
     */

    public void setContext(Context mContext) {
        mAppContext = mContext;
    }

    /**
     * Loads the app open ad and shows it if MainActivity.showAppStart is set.
     * The interstitials are loaded once the app open ad has loaded or failed.
     */
    private void loadAppOpen() {
        if (!mActivity.getString(R.string.admob_app_open_id).equalsIgnoreCase("")
                || !mActivity.getString(R.string.admob_app_open_id).equalsIgnoreCase("0")) {
            FullScreenContentCallback fullScreenContentCallback = new FullScreenContentCallback() {
                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    Log.v("INTERSTITIAL_START_AM", "Error: " + adError.getMessage());
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Log.v("INTERSTITIAL_START_AM", "Opened");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    // The Start resource integer is passed as the id, so callers can tell this
                    // close apart from the close of an interstitial.
                    interstitialClosedInterface.interstitialClosed(mActivity.getResources().getInteger(R.integer.Start));
                    Log.v("INTERSTITIAL_START_AM", "Closed");
                }
            };
            // 1: portrait orientation
            AppOpenAd.load(mActivity, mActivity.getString(R.string.admob_app_open_id),
                    new AdRequest.Builder().addTestDevice(testDevice).build(), 1,
                    new AppOpenAd.AppOpenAdLoadCallback() {
                        @Override
                        public void onAdLoaded(AppOpenAd appOpenAd) {
                            super.onAdLoaded(appOpenAd);
                            if (MainActivity.showAppStart) {
                                appOpenAd.show(mActivity);
                                appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
                            }
                            // Interstitial loading is chained to the app-open result so that it
                            // starts only after the app-open request has finished, on success as
                            // well as on failure.
                            LoadAllInterstitials();
                            Log.v("INTERSTITIAL_START_AM", "Loaded");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // Clearing the static flag records in MainActivity that no start ad
                            // will appear.
                            MainActivity.showAppStart = false;
                            LoadAllInterstitials();
                            Log.v("INTERSTITIAL_START_AM", "Error: " + loadAdError.getMessage());
                        }
                    });
        }
    }


    /**
     * Starts an asynchronous load and replaces any previous ad at once; isRewardVideoLoaded stays
     * false until the SDK finishes loading.
     */
    public void loadRewardVideo() {
        mRewardedAd = createRewardedVideoAd();
    }

    public boolean isRewardVideoLoaded() {
        if (mRewardedAd != null) {
            return mRewardedAd.isLoaded();
        }
        return false;
    }

    /**
     * Returns false without showing anything if no ad was created or it is still loading. The
     * callback is stored before show so that onRewardedAdClosed can report to it.
     */
    public boolean showRewardVideo(Activity yourActivity, IRewardVideoFinished _iRewardVideoFinished) {
        iRewardVideoFinished = _iRewardVideoFinished;
        if (mRewardedAd != null && mRewardedAd.isLoaded()) {
            mRewardedAd.show(yourActivity, new RewardedAdCallback() {
                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    PrintV("onUserEarnedReward " + reward.getType());
                    shouldGetReward = true;
                }

                @Override
                public void onRewardedAdClosed() {
                    super.onRewardedAdClosed();
                    // The reward flag is reported before it is cleared, so a user who closes the
                    // video before earning the reward gets false.
                    iRewardVideoFinished.onRewardVideoFinished(shouldGetReward);
                    // A RewardedAd is shown only once, so a replacement is loaded right away for
                    // the next showRewardVideo call.
                    mRewardedAd = createRewardedVideoAd();
                    PrintV("onRewardedAdClosed");
                    shouldGetReward = false;
                }
            });
            return true;
        } else {
            return false;
        }
    }


    /**
     * Uses the application context and the reward_video_id string; load results are only logged,
     * so callers must poll isRewardVideoLoaded.
     */
    private RewardedAd createRewardedVideoAd() {
        RewardedAd rewardedAd = new RewardedAd(mAppContext, mAppContext.getString(R.string.reward_video_id));
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                super.onRewardedAdLoaded();
                PrintV("admob onRewardedAdLoaded");
            }

            @Override
            public void onRewardedAdFailedToLoad(int i) {
                super.onRewardedAdFailedToLoad(i);
                PrintE("admob onRewardedAdFailedToLoad " + i);
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().addTestDevice(testDevice).build(), adLoadCallback);

        return rewardedAd;
    }

    /**
     * Builds a new map each call. The three resource arrays are read in parallel by index, with
     * the count taken from action_names. If admob_interstitial_id or interstital_fire_rate is
     * shorter, the index exception is caught and only the entries built so far remain.
     */
    private void loadInterstitials() {
        try {
            interstitials = new SparseArray<>();

            if (mAppContext != null) {
                PrintE("LoadInterstitial using getApplicationContext!");
                for (int i = 0; i < mAppContext.getResources().getStringArray(R.array.action_names).length; i++) {
                    MyInterstitial interstitial = new MyInterstitial(mAppContext, mAppContext.getResources().getStringArray(R.array.admob_interstitial_id)[i], i, mAppContext.getResources().getIntArray(R.array.interstital_fire_rate)[i]);
                    interstitials.append(i, interstitial);
                }
            } else {
                if (mActivity != null) {
                    PrintE("LoadInterstitial using Activity!");
                    for (int i = 0; i < mActivity.getResources().getStringArray(R.array.action_names).length; i++) {
                        MyInterstitial interstitial = new MyInterstitial(mAppContext, mAppContext.getResources().getStringArray(R.array.admob_interstitial_id)[i], i, mAppContext.getResources().getIntArray(R.array.interstital_fire_rate)[i]);
                        interstitials.append(i, interstitial);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Show an interstitial,
     *
     * @param id
     * @param _mOnInterstitialClosed
     * @return true if the interstitial was shown; firing or skipping interstitials is defined in the int array interstital_fire_rate
     */
    public boolean showInterstitial(final int id, OnInterstitialClosed _mOnInterstitialClosed) {
        boolean toReturn = false;
        try {
            if (interstitials != null) {
                if (interstitials.get(id).showInterstitial(_mOnInterstitialClosed)) {
                    toReturn = true;
                }
            }
        } catch (Throwable e) {
        }
        return toReturn;
    }


    /**
     * Load all the Interstitial Ads, only once
     * This is done automatically after the app open ad has loaded or failed to load
     */
    public void LoadAllInterstitials() {
        if (!interstitialsLoaded) {
            Log.e(LOG_TAG, "LoadAllInterstitials");

            loadInterstitials();
            interstitialsLoaded = true;
        } else {
            Log.e(LOG_TAG, "LoadAllInterstitials Not Needed!");
        }
    }

    /**
     * Creates a Banner ad,
     *
     * @param context
     * @param bannerLoaded      To know if the banner is loaded or not
     * @return the banner view, or null if it could not be created
     */
    public AdView createBanner(Context context, final BannerListenerInterface bannerLoaded) {
        PrintV("create Admob Banner");
        try {
            AdView adView = new AdView(context);

            // SMART_BANNER lets the SDK size the banner to the screen width.
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(context.getString(R.string.admob_banner_id));

            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    PrintE("Admob Banner onAdFailedToLoad: " + i);
                    bannerLoaded.bannerLoaded(false);
                    super.onAdFailedToLoad(i);
                }

                @Override
                public void onAdLoaded() {
                    PrintV("Admob Banner onAdLoaded");
                    bannerLoaded.bannerLoaded(true);
                    super.onAdLoaded();
                }
            });
            adView.loadAd(new AdRequest.Builder().addTestDevice(testDevice).build());
            return adView;
        } catch (Exception ex) {
            return null;
        }
    }


    /**
     * When you want to destroy/Release the Reference to this object
     */
    public void destroyInstance() {
        if (mAppContext != null) {
            mAppContext = null;
        }
        if (mActivity != null) {
            mActivity = null;
        }
        if (ourInstance != null) {
            ourInstance = null;
        }

        PrintV("destroy ad manager instance!");
    }

    //region Logs

    public void setLogOnOf(boolean _logOnOf) {
        LogOn = _logOnOf;
    }

    /**
     * Prints V logs
     *
     * @param s
     */
    public static void PrintV(String s) {
        if (LogOn)
            Log.v(LOG_TAG, s);
    }

    /**
     * Prints E logs
     *
     * @param s
     */
    public static void PrintE(String s) {
        if (LogOn)
            Log.e(LOG_TAG, s);
    }

    /**
     * Prints D logs
     *
     * @param s
     */
    private void PrintD(String s) {
        if (LogOn)
            Log.d(LOG_TAG, s);
    }
    //end region

    //region interfaces

    /**
     * To get the loaded data of the native ad
     *
     * @param mNativeListenerInterface
     */
    public void loadNativeAd(NativeListenerInterface mNativeListenerInterface) {

        AdLoader.Builder builder = new AdLoader.Builder(mAppContext, mAppContext.getString(R.string.admob_native_id));
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                mNativeListenerInterface.nativeLoaded(unifiedNativeAd);
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder().build();
        // Default VideoOptions are attached so that video native ads use the SDK defaults.
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                PrintE("Native failed to load: " + errorCode);
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                PrintE("Native clicked");
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                PrintE("Native opened");
                loadNativeAd(mNativeListenerInterface);
            }

        }).build();

        adLoader.loadAd(new AdRequest.Builder().addTestDevice(testDevice).build());
    }

    public interface NativeListenerInterface {
        void nativeLoaded(UnifiedNativeAd mNativeAd);
    }

    public interface BannerListenerInterface {
        void bannerLoaded(boolean bannerloaded);
    }

    /**
     * Interface listener to let you know when an interstitial is closed
     */
    public interface OnInterstitialClosed {
        /**
         * @param id id of the interstitial that has been closed
         */
        void interstitialClosed(int id);
    }

    public interface IRewardVideoFinished {
        void onRewardVideoFinished(boolean shouldGetBonus);
    }


    //endregion


    /**
     * Each interstitial has its own listener determined by the integer "interstitialID,"
     * This will let the user know which interstitial has been closed.
     */
    public class MyInterstitial {

        private int interstitialID;
        /**
         * Per object, so the first show call after each construction always fires.
         */
        private boolean firstTime = true;
        private InterstitialAd mInterstitialAdAdMob;
        private Context mContext;
        private OnInterstitialClosed mOnInterstitialClosed;
        /**
         * Number of show calls per displayed ad once the first call has passed; the value comes
         * from R.array.interstital_fire_rate.
         */
        private int fireRate = 0;

        private void SetInterstitialNull() {
            mInterstitialAdAdMob = null;
        }

        public MyInterstitial(Context _mContext, final String interstitial_id, final int mInterstitialID, int
                _fireRate) {
            fireRate = _fireRate;
            interstitialID = mInterstitialID;
            mContext = _mContext;
            mInterstitialAdAdMob = new InterstitialAd(_mContext);
            mInterstitialAdAdMob.setAdUnitId(interstitial_id);
            // Resets the stored countdown to the full rate every time the object is constructed,
            // so a partial countdown does not survive a rebuild.
            mContext.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putInt("RATE" + interstitialID, _fireRate).apply();

            AdListener adListener = new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    // Reports to the listener given in the most recent showInterstitial call,
                    // since that call sets it before show.
                    mOnInterstitialClosed.interstitialClosed(mInterstitialID);
                    // An InterstitialAd can be shown only once per load, so the next ad is
                    // requested as soon as this one closes.
                    if (!mInterstitialAdAdMob.isLoaded()) {
                        mInterstitialAdAdMob.loadAd(new AdRequest.Builder().addTestDevice(testDevice).build());
                    }
                    PrintV("Action AdMob closed");
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    PrintE("Action AdMob onAdFailedToLoad: " + i);
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                    PrintV("Action AdMob onAdLeftApplication " + mInterstitialID);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    PrintV("Action AdMob onAdOpened " + mInterstitialID);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    PrintV("Action  AdMob onAdLoaded " + mInterstitialID);
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    PrintV("Action  AdMob onAdClicked " + mInterstitialID);
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    PrintV("Action AdMob onAdImpression " + mInterstitialID);
                }
            };

            mInterstitialAdAdMob.setAdListener(adListener);

            final AdRequest requestForInterstitialAdMob = new AdRequest.Builder().addTestDevice(testDevice).build();
            // The first request starts in the constructor, so ads begin loading as soon as
            // loadInterstitials builds the map.
            mInterstitialAdAdMob.loadAd(requestForInterstitialAdMob);
        }


        /**
         * Reads the stored countdown, defaulting to fireRate, and decrements it. On the first call
         * of this object it is forced to 0. With fireRate 3, the calls go 0 (show, store 3), then
         * 2, 1, then 0 (show, store 3), so ads appear on calls 1, 4, 7 and so on.
         */
        public boolean showInterstitial(OnInterstitialClosed mOnInterstitialClosed) {
            boolean toReturn = false;
            this.mOnInterstitialClosed = mOnInterstitialClosed;
            //check if needed to Fire the interstital
            int rate = mContext.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).getInt("RATE" + interstitialID, fireRate);
            rate -= 1;
            if (firstTime) {
                firstTime = false;
                rate = 0;
            }
            // Logged with Log.e directly, so this line prints even when LogOn is false.
            Log.e("RATE", "Interstitial ID: " + interstitialID + " Rate: " + rate);
            if (rate <= 0) {
                // The countdown restarts even when the ad is not loaded yet; in that case this
                // turn is lost and the method returns false.
                mContext.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putInt("RATE" + interstitialID, fireRate).apply();

                if (mInterstitialAdAdMob != null && mInterstitialAdAdMob.isLoaded()) {
                    mInterstitialAdAdMob.show();
                    toReturn = true;
                    PrintE("SHOW INTERSTITIAL!");
                }

            } else {
                // store the decremented rate, the ad fires once it reaches 0
                mContext.getSharedPreferences("MY_PREF", Context.MODE_PRIVATE).edit().putInt("RATE" + interstitialID, rate).apply();
            }

            return toReturn;
        }

    }
}
