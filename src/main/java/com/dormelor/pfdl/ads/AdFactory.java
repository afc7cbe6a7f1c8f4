/*
 * Fetches a remote XML list of ad entries on a background thread, keeps those whose package_name
 * matches the app, and builds Google Mobile Ads views from them. loadConfigsAsync starts the fetch
 * and awaitConfigs blocks by polling a volatile flag until the loader thread has filled the shared
 * static list. findConfig then looks entries up by type. createAd picks a banner or an
 * interstitial from the type string, and createBannerLayout wraps an "admob" banner in a
 * LinearLayout and starts loading it. Until loading finishes the list is empty and every lookup
 * returns null.
 */
package com.dormelor.pfdl.ads;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class AdFactory {

    /**
     * Written only by the loader thread before configsLoaded is set; because that flag is
     * volatile, a reader that has seen it true also sees the added entries.
     */
    private static final ArrayList<AdConfig> configs = new ArrayList<>();
    private static volatile boolean configsLoaded = false;

    public static void loadConfigsAsync(final String packageName) {
        // Once a fetch has finished, later calls return without fetching again.
        if (configsLoaded) {
            return;
        }
        new Thread() {
            @Override
            public void run() {
                configs.addAll(fetchConfigs(packageName));
                // Set even when the fetch failed, because fetchConfigs catches its own errors and
                // returns what it gathered, so awaitConfigs still returns after a network error.
                configsLoaded = true;
            }
        }.start();
    }

    public static void awaitConfigs() {
        // Polls every 10 ms and keeps polling after an interrupt; AdManager calls this from
        // doInBackground so the UI thread is not held.
        while (!configsLoaded) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Linear scan returning the first match, so with two "admob" entries the earlier one in the
     * XML wins.
     */
    public static AdConfig findConfig(String type) {
        for (AdConfig config : configs) {
            if (config.type.equals(type)) {
                return config;
            }
        }

        return null;
    }

    /**
     * The local list shadows the static field; events are walked until END_DOCUMENT, and only "ad"
     * start tags for this package become entries.
     */
    private static ArrayList<AdConfig> fetchConfigs(String packageName) {
        ArrayList<AdConfig> configs = new ArrayList<>();
        InputStream is = null;

        try {
            URL url = new URL("http://www.adserver.example/apps/common/ads.php");
            URLConnection urlConnection = url.openConnection();
            XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
            is = urlConnection.getInputStream();
            xpp.setInput(is, "utf-8");
            int eventType = xpp.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if ("ad".equals(xpp.getName()) && xpp.getAttributeValue(null, "package_name").equals(packageName)) {
                        AdConfig config = new AdConfig(xpp.getAttributeValue(null, "ad_type"), xpp.getAttributeValue(null, "ad_ID"));
                        Log.d("tag", config.id);
                        configs.add(config);
                    }
                }
                eventType = xpp.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path so the connection stream is closed even after a failure.
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return configs;
    }

    /**
     * Always returns a layout. It holds a loading AdView only for "admob" configs and is empty
     * otherwise. A null size falls back to AdSize.BANNER.
     */
    public static LinearLayout createBannerLayout(Context context, AdConfig config, AdSize size) {
        LinearLayout layout = new LinearLayout(context);

        if (size == null) {
            size = AdSize.BANNER;
        }

        if (config.type.equals("admob")) {
            // createAd returns an AdView for the "admob" type, so this cast holds.
            AdView adView = (AdView) createAd(context, config, size);
            layout.addView(adView);

            try {
                // A failing load is swallowed so the caller still gets the layout.
                adView.loadAd(new AdRequest.Builder().build());
            } catch (Exception e) {
                //ignore
            }

            return layout;
        }

        return layout;
    }

    /**
     * Returns an unloaded AdView for "admob", an unloaded InterstitialAd for "admob_interstitial"
     * and null for any other type; size only matters for banners.
     */
    public static Object createAd(Context context, AdConfig config, AdSize size) {
        if (config.type.equals("admob")) {
            if (size == null) {
                size = AdSize.BANNER;
            }
            return newBannerView(context, config.id, size);
        } else if (config.type.equals("admob_interstitial")) {
            return newInterstitialAd(context, config.id);
        }

        return null;
    }

    private static Object newBannerView(Context context, String unitId, AdSize size) {
        AdView adView = new AdView(context);
        adView.setAdSize(size);
        adView.setAdUnitId(unitId);
        return adView;
    }

    private static Object newInterstitialAd(Context context, String unitId) {
        InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(unitId);
        return interstitialAd;
    }

    /**
     * Its fields are private but AdFactory reads them directly as the enclosing class.
     */
    public static class AdConfig {
        private final String type;
        private final String id;

        public AdConfig(String type, String id) {
            this.type = type;
            this.id = id;
        }
    }

}
