// Stand-in for the Facebook Audience Network ad listener, a service not rebuilt here.
package com.facebook.ads;

public interface AdListener {
    void onAdLoaded(NativeAd ad);

    void onAdClicked(NativeAd ad);
}
