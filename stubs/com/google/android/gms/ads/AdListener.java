// A plain stand-in for the ad service, which fills no ad: onAdLoaded() is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
