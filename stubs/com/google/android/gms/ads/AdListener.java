// Stand-in for the ad SDK's AdListener (an ad service is not rebuilt here): only the member
// MainActivity overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    /** The ad was closed. */
    public void onAdClosed() {
    }
}
