// Stand-in for Google Mobile Ads' banner view: the ad service is not rebuilt here, so the banner
// holds no ad; it is a plain ViewGroup that takes the calls the app makes.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdSize adSize;
    private String adUnitId;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        setMinimumHeight((int) (adSize.height * getResources().getDisplayMetrics().density));
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.i("AdView", "stand-in: no ad loaded for " + adUnitId + " (" + adSize.width + "x" + adSize.height + ")");
    }

    /**
     * Does nothing here, while the library's banner pauses its ad processing.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
