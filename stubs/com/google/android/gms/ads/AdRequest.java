/* Stand-in for Google's ads library (not on Maven Central): no ad service is reached. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
