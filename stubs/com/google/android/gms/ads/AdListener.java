// Stand-in for the ad SDK (not served here): the callbacks an ad makes.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }

    public void onAdLoaded() {
    }
}
