// Stand-in for the AdMob SDK's AdListener: never called, since no ad is ever loaded.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }
}
