// Stand-in for the Google Mobile Ads SDK, which this build cannot fetch: no ad network is behind it.
// A loaded banner is a plain grey bar.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/**
 * A View here, while the SDK's AdView is a ViewGroup.
 */
public final class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void loadAd(AdRequest adRequest) {
        setBackgroundColor(Color.LTGRAY);
    }
}
