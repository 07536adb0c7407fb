/* Stand-in for Google's ads library (not on Maven Central): told when an interstitial closes. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
