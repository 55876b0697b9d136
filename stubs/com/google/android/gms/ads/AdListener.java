// A plain stand-in for the ad service, which fills no ad: a() (ad loaded) is never called.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void a() {
    }
}
