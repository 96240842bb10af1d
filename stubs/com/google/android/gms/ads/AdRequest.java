// Stand-in for the ad SDK's AdRequest (an ad service is not rebuilt here): only the members
// MainActivity calls.
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /** Marks a test device; the stand-in serves every device alike. */
        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
