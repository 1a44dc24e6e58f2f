// Stand-in for Google Mobile Ads: the ad service is not rebuilt here. A request carries nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
