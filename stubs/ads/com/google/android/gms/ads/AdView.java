// Stand-in for the ad SDK's banner view: no ad network is reached; once loaded it shows a plain
// labelled bar of the banner's size, so the banner slot is seen.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {
    private AdSize adSize = AdSize.BANNER;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        float density = getResources().getDisplayMetrics().density;
        setMinWidth(adSize.widthDp < 0 ? getResources().getDisplayMetrics().widthPixels : (int) (adSize.widthDp * density));
        setMinHeight((int) (adSize.heightDp * density));
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.rgb(255, 224, 130));
        setTextColor(Color.BLACK);
        setText("Ad " + adUnitId);
    }
}
