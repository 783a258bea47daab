/*
 * Builds the whole screen in code: the DrawView fills a FrameLayout and a banner of fixed height
 * sits at its bottom, drawn over the game because later FrameLayout children draw over earlier
 * ones. The game drives that banner only through the two MyAdListener methods.
 */
package com.quanenex.lasercat;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Hosts the game's DrawView and lays the banner ad over its bottom edge.
 */
public class MainActivity extends Activity implements MyAdListener {

    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout layout = new FrameLayout(this);
        layout.addView(new DrawView(this));

        // A standard banner is 50 dp high.
        adView = new AdView(this);
        // At density 1.5 this is 75 px; the cast truncates, so a density of 1.33 gives 66.
        int bannerHeight = (int) (50 * getResources().getDisplayMetrics().density);
        layout.addView(adView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight, Gravity.BOTTOM));
        adView.loadAd(new AdRequest.Builder().build());

        setContentView(layout);
    }

    @Override
    public void showBannerAd() {
        adView.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideBannerAd() {
        adView.setVisibility(View.GONE);
    }
}
