// Stand-in for the Google Mobile Ads SDK, which this build cannot fetch: no ad network is behind it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
