// Stand-in for play-services-ads' ad listener (an ad service, not served here): no ad is ever
// loaded, so nothing calls it.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
