// Stand-in for the Facebook Audience Network native ad, a service not rebuilt here. It never
// fills by itself: only a test's own call to fill() gives it content.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeAd {

    public static class Image {
        private final String url;

        Image(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private AdListener listener;
    private boolean loaded;
    private String title, callToAction;
    private Image icon;

    public NativeAd(Context context) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** The network has no ad to give here, so the ad stays unloaded. */
    public void loadAd() {
        loaded = false;
    }

    /** For tests: the network answers with this ad. */
    public void fill(String title, String callToAction, String iconUrl) {
        this.title = title;
        this.callToAction = callToAction;
        icon = new Image(iconUrl);
        loaded = true;
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public String getAdTitle() {
        return title;
    }

    public String getAdCallToAction() {
        return callToAction;
    }

    public Image getAdIcon() {
        return icon;
    }

    /** A click on any of the views reports onAdClicked. */
    public void registerViewForInteraction(View container, List<View> views) {
        for (View view : views) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onAdClicked(NativeAd.this);
                    }
                }
            });
        }
    }

    public void destroy() {
        loaded = false;
        listener = null;
    }
}
