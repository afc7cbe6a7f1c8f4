/*
 * Lazily built singleton that prepares ads for the application context. Its constructor starts an
 * AsyncTask whose background step waits for AdFactory's configs and creates the interstitial.
 * Then, on the UI thread, it pre-fills a pool of three smart banners, starts loading the
 * interstitial, sets ready and notifies listeners. obtainBanner hands out pooled banners, building
 * one when the pool is empty. AdFactory.loadConfigsAsync must be started for this task to get past
 * awaitConfigs.
 */
package com.dormelor.pfdl.ads;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.InterstitialAd;
import com.dormelor.pfdl.MainApplication;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class AdManager {

    private static class InstanceHolder {
        /**
         * Built on the first getInstance call; class initialisation makes this happen once, and
         * the application context must already be set.
         */
        static final AdManager instance = new AdManager(MainApplication.getAppContext());
    }

    protected Context context;

    protected ConcurrentLinkedQueue<LinearLayout> bannerPool = new ConcurrentLinkedQueue<>();

    protected InterstitialAd interstitialAd;

    protected ArrayList<AdReadyListener> listeners = new ArrayList<>();

    /**
     * Written on the UI thread in onPostExecute and read by isReady from any thread.
     */
    private volatile boolean ready = false;

    private AdManager(Context context) {
        this.context = context;

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                initInterstitial();
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                AdFactory.AdConfig config = AdFactory.findConfig("admob");

                if (config != null) {
                    // Pre-create a few banners so they can be handed out without delay.
                    for (int i = 0; i < 3; i++) {
                        // Each layout from createBannerLayout already has its ad load started, so
                        // pooled banners are loading before anyone asks for one.
                        AdManager.this.bannerPool.add(AdFactory.createBannerLayout(AdManager.this.context, config, AdSize.SMART_BANNER));
                    }
                    // Only runs when an "admob" banner entry exists, so without one the
                    // interstitial is never loaded here.
                    loadInterstitial();
                }

                ready = true;
                // The only call in this class, so a listener added after this point is not
                // notified.
                notifyListeners();
                super.onPostExecute(aVoid);
            }

            private void initInterstitial() {
                AdFactory.awaitConfigs();

                AdFactory.AdConfig config = AdFactory.findConfig("admob_interstitial");

                // The null check keeps an interstitial that already exists from being replaced.
                if (interstitialAd == null && config != null) {
                    interstitialAd = (InterstitialAd) AdFactory.createAd(AdManager.this.context, config, null);
                }
            }
        }.execute();
    }

    public static AdManager getInstance() {
        return InstanceHolder.instance;
    }

    public void addListener(AdReadyListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AdReadyListener listener) {
        listeners.remove(listener);
    }

    public void notifyListeners() {
        for (AdReadyListener listener : listeners) {
            listener.onAdReady();
        }
    }

    private LinearLayout createBanner() {
        AdFactory.AdConfig config = AdFactory.findConfig("admob");

        if (config != null) {
            return AdFactory.createBannerLayout(context, config, AdSize.SMART_BANNER);
        }

        return null;
    }

    /**
     * May return null when the pool is empty and there is no "admob" config.
     */
    public LinearLayout obtainBanner() {
        LinearLayout layout = bannerPool.poll();

        if (layout == null) {
            layout = createBanner();
        }

        return layout;
    }

    public void releaseBanner(LinearLayout who) {
        // The given layout is not stored; a newly built banner goes into the pool instead.
        bannerPool.add(createBanner());
    }

    public boolean isReady() {
        return ready;
    }

    public void loadInterstitial() {
        // Does nothing until the background step has created the interstitial.
        if (interstitialAd == null) {
            return;
        }

        try {
            interstitialAd.loadAd(new AdRequest.Builder().build());
        } catch (Exception e) {
            //ignore
        }
    }

    public interface AdReadyListener {
        void onAdReady();
    }

}
