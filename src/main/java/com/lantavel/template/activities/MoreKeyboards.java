/*
 * Shows a list of other apps read from a remote XML feed, with a banner ad and an interstitial
 * when leaving. onCreate wires the views, then either starts DownloadCrossPromotionApps when a
 * network is connected or shows the empty-list text at once. The task parses the feed on a
 * background thread into the appParser field. Back on the main thread, it hands the parser's three
 * parallel lists to a LatestAppListAdapter and makes each row open its market link. The header
 * back button and system back share the same interstitial check, and the banner follows the
 * activity's resume, pause and destroy calls.
 */
package com.lantavel.template.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.lantavel.template.R;
import com.lantavel.template.helpers.ThaliaAdManager;
import com.lantavel.template.promotion.LatestAppListAdapter;
import com.lantavel.template.promotion.LatestAppsParser;

import java.io.IOException;
import java.net.MalformedURLException;

public class MoreKeyboards extends Activity implements ThaliaAdManager.OnInterstitialClosed, ThaliaAdManager.BannerListenerInterface {
    /**
     * Created in onCreate and set to null once dismissed, in onPostExecute or onDestroy, so the
     * null checks in both places keep it from being dismissed twice.
     */
    ProgressDialog dialog;
    LatestAppsParser appParser;
    LatestAppListAdapter appAdapter;
    ListView keyboardListView;
    TextView emptyListView;
    /**
     * Holds the text from whichever catch block ran last; it is only written to the log, never
     * shown to the user.
     */
    String errorMessage = "";
    ImageView backButton;
    View header;
    AdView Banner;
    RelativeLayout BannerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_keyboards);
        BannerLayout = findViewById(R.id.BannerLayout);
        keyboardListView = findViewById(R.id.keyboard_list_view);
        emptyListView = findViewById(R.id.emptyListText);
        Typeface tf = Typeface.createFromAsset(getAssets(), "arial.ttf");
        emptyListView.setTypeface(tf);
        header = findViewById(R.id.header);
        backButton = header.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // If showInterstitial returns false the activity finishes now; if it returns true,
                // closing is left to interstitialClosed, which finishes on the same Back type.
                if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), MoreKeyboards.this))
                    finish();
            }
        });

        // Set up here but shown only by the task's onPreExecute; it cannot be cancelled, so it
        // stays up until onPostExecute or onDestroy dismisses it.
        dialog = new ProgressDialog(this, 0);
        dialog.setMessage("Loading keyboard list...");
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
           // Without a connection the task is never started, so the list is hidden and the
           // empty-list text is shown straight away.
           if (isNetworkAvailable())
            new DownloadCrossPromotionApps().execute();
        else {
            emptyListView.setVisibility(View.VISIBLE);
            keyboardListView.setVisibility(View.GONE);
        }
        // This activity is passed as the listener, so bannerLoaded later places Banner into
        // BannerLayout.
        Banner = ThaliaAdManager.getInstance().createBanner(MoreKeyboards.this, MoreKeyboards.this);

    }

    @Override
    public void onBackPressed() {
        // Same rule as the header back button: finish now, or wait for interstitialClosed.
        if (!ThaliaAdManager.getInstance().showInterstitial(getResources().getInteger(R.integer.Back), MoreKeyboards.this))
            finish();
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Dismisses a dialog still showing if the activity is destroyed before the task finishes,
        // then drops the reference.
        if(dialog!=null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        }

        // Banner is whatever createBanner returned, so each lifecycle call here, in onResume and
        // in onPause is null-checked.
        if(Banner!=null) {
            Banner.destroy();
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
        if(Banner!=null) {
            Banner.resume();
        }
    }

    @Override
    protected void onPause(){
        super.onPause();
        if(Banner!=null) {
            Banner.pause();
        }
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // True only when an active network exists and reports itself connected; a null active
        // network counts as no network.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns 1 from doInBackground on success or -1 on any exception; view changes happen only in
     * onPreExecute and onPostExecute, which run on the main thread.
     */
    class DownloadCrossPromotionApps extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Assumes the load will succeed; onPostExecute switches back to the empty text on
            // failure.
            emptyListView.setVisibility(View.GONE);
            keyboardListView.setVisibility(View.VISIBLE);
            dialog.show();
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            // A fresh parser for each run, so its lists start empty.
            appParser = new LatestAppsParser(getApplicationContext(), 0);
            try {
                Log.v("XML_TEST", "usao u try parse u klasi");
                appParser.parseXML(getApplicationContext());
            } catch (Exception e) {
                // The message is preferred and the instanceof chain only names the type when it is
                // null; parseXML wraps download and parse failures in a message-less Exception, so
                // those end up as "Exception".
                if (e.getMessage() != null) {
                    errorMessage = e.getMessage();
                } else if (e instanceof NullPointerException) {
                    errorMessage = "NullPointerException";
                } else if (e instanceof IOException) {
                    errorMessage = "IOException";
                } else if (e instanceof MalformedURLException) {
                    errorMessage = "MalformedURLException";
                } else {
                    errorMessage = "Exception";
                }
                // Any failure, including parseXML rejecting a feed with no usable apps, becomes
                // -1.
                return -1;
            }
            return 1;

        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only 1 builds the list; -1 goes to the else branch that shows the empty-list text.
            if (result == 1) {
                if (appParser == null || appParser.appTitles == null) {
                    Log.e("XML_TEST", "Titles list null");
                } else {
                    try {
                        // The adapter receives the parser's lists in parallel order: index i of
                        // each list describes the same app.
                        appAdapter = new LatestAppListAdapter(getApplicationContext(), appParser.appTitles, appParser.appIconLinks, appParser.appMarketLinks);
                        keyboardListView.setAdapter(appAdapter);
                        if(keyboardListView!=null && appParser!=null && appParser.appMarketLinks!=null && appParser.appTitles!=null && appParser.appIconLinks.size()>0) {
                            // The clicked position indexes appMarketLinks directly, the same list
                            // the adapter uses for its row count.
                            keyboardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    if(appParser.appMarketLinks.get(position)!=null){
                                        // ACTION_VIEW lets the system choose a handler for the
                                        // link; if none exists, ActivityNotFoundException is
                                        // caught and a toast replaces a crash.
                                        Intent launchGooglePlayIntent = new Intent(Intent.ACTION_VIEW);
                                        launchGooglePlayIntent.setData(Uri.parse(appParser.appMarketLinks.get(position)));
                                        try{
                                            startActivity(launchGooglePlayIntent);
                                        }catch(ActivityNotFoundException e){
                                            Toast.makeText(getApplicationContext(), "Error while starting Google Play Store, please try again later!", Toast.LENGTH_SHORT).show();
                                        }
                                    }

                                }
                            });
                        }
                    }
                    catch(Exception e){
                        if (e.getMessage() != null) {
                            errorMessage = e.getMessage();
                        } else if (e instanceof NullPointerException) {
                            errorMessage = "NullPointerException";
                        } else if (e instanceof IOException) {
                            errorMessage = "IOException";
                        } else if (e instanceof MalformedURLException) {
                            errorMessage = "MalformedURLException";
                        } else {
                            errorMessage = "Exception";
                        }
                        // Failures while building the list fall back to the same empty state as a
                        // failed download.
                        emptyListView.setVisibility(View.VISIBLE);
                        keyboardListView.setVisibility(View.GONE);
                        Log.e("XML_TEST", errorMessage);
                    }
                }
            } else {
                emptyListView.setVisibility(View.VISIBLE);
                keyboardListView.setVisibility(View.GONE);
                Log.e("XML_TEST", "res je -1");
                Log.e("XML_TEST", errorMessage);
            }
            // The dialog is dismissed on every result path; if dismissing throws, the activity is
            // closed instead.
            try {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    dialog = null;
                }

            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    public void bannerLoaded(boolean isLoaded) {
        if(isLoaded && Banner!=null && BannerLayout!=null) {
            // Clears any earlier child, including Banner itself from an earlier callback, before
            // adding it again.
            BannerLayout.removeAllViews();
            BannerLayout.addView(Banner);
            BannerLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void interstitialClosed(int type) {
        // Finishes only for the Back type, which pairs with the showInterstitial calls above;
        // other types leave the activity open.
        if(type == getResources().getInteger(R.integer.Back)){
            finish();
        }
    }
}
