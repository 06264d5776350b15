/*
 * Builds every interstitial and the native ad as soon as a manager is made, and routes the ad
 * library's callbacks to the one listener, by zone. Screens show an interstitial through showAd()
 * or its wrappers; a closed interstitial loads again for the next show. getInstance() and every
 * callback read shared state: the static instance and the listener field. exitApp() drops both and
 * the ads, so after it getInstance() returns null until a new manager is made.
 */
package com.lantavel.template.Manager;

import android.app.Activity;
import android.content.Context;

import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lantavel.template.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the app's ads: an interstitial for each zone (the string values of R.string.StartAd,
 * ExitAd, EnableKbBack, CustomizeKbBack and OtherBack), the native ad and the banners. The last
 * manager made is the one getInstance() gives, and the screen in front is its one listener.
 */
public class WebelinxAdManager {

    public interface AdManagerListener {
        void onInterstitialShow(String zoneId);

        void onInterstitialClose(String zoneId);

        void onNativeLoaded(NativeAd nativeAd);

        void onNativeClicked();

        void onBannerClicked();
    }

    /**
     * Set by each constructor and cleared by exitApp(), so a newer manager replaces an older one
     * for every caller of getInstance().
     */
    private static WebelinxAdManager instance;
    private final Context context;
    /**
     * Keyed by zone; the zone string is also the ad unit id given to the ad, so one string finds
     * the ad and names it in callbacks.
     */
    private final Map<String, InterstitialAd> interstitials = new HashMap<>();
    private final NativeAd nativeAd;
    private AdManagerListener listener;

    public WebelinxAdManager(Context context) {
        this(context, false);
    }

    /**
     * With loadStartAd, the StartAd zone is loaded too, for showStartAd().
     */
    public WebelinxAdManager(Context context, boolean loadStartAd) {
        this.context = context;
        // Set before any ad loads, so the callbacks of these ads and getInstance() refer to the
        // same manager.
        instance = this;
        loadInterstitial(context.getString(R.string.EnableKbBack));
        loadInterstitial(context.getString(R.string.CustomizeKbBack));
        loadInterstitial(context.getString(R.string.OtherBack));
        // Without this the StartAd zone has no entry, and showStartAd() returns false.
        if (loadStartAd) {
            loadInterstitial(context.getString(R.string.StartAd));
        }
        nativeAd = new NativeAd(context);
        nativeAd.setAdListener(new com.facebook.ads.AdListener() {
            @Override
            public void onAdLoaded(NativeAd ad) {
                // Each callback checks the listener, since ads can load or be clicked before a
                // screen sets one or after exitApp() clears it.
                if (listener != null) {
                    listener.onNativeLoaded(ad);
                }
            }

            @Override
            public void onAdClicked(NativeAd ad) {
                if (listener != null) {
                    listener.onNativeClicked();
                }
            }
        });
        nativeAd.loadAd();
    }

    public static WebelinxAdManager getInstance() {
        return instance;
    }

    public void setAdManagerListener(AdManagerListener listener) {
        this.listener = listener;
    }

    /**
     * Each call makes a new banner, and its clicks go to whichever listener is set when the click
     * happens.
     */
    public AdView getBanner(Activity activity) {
        AdView banner = new AdView(activity);
        banner.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
                if (listener != null) {
                    listener.onBannerClicked();
                }
            }
        });
        return banner;
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean showStartAd() {
        return showAd(context.getString(R.string.StartAd));
    }

    /**
     * Until this is called and the ad loads, showUnityAd() finds no loaded ExitAd and returns
     * false.
     */
    public void loadUnityExitAd(Activity activity) {
        loadInterstitial(activity.getString(R.string.ExitAd));
    }

    public boolean showUnityAd() {
        return showAd(context.getString(R.string.ExitAd));
    }

    /**
     * True when the zone's interstitial is loaded and now shows; the listener then hears
     * onInterstitialShow and, once it closes, onInterstitialClose with the zone.
     */
    public boolean showAd(String zone) {
        // An unknown zone and a zone still loading both give false, so callers must have another
        // path than the ad.
        InterstitialAd ad = interstitials.get(zone);
        if (ad == null || !ad.isLoaded()) {
            return false;
        }
        ad.show();
        return true;
    }

    /**
     * After this call showAd() returns false for every zone, because the map is empty.
     */
    public void exitApp() {
        nativeAd.destroy();
        interstitials.clear();
        listener = null;
        instance = null;
    }

    private void loadInterstitial(final String zone) {
        final InterstitialAd ad = new InterstitialAd(context);
        ad.setAdUnitId(zone);
        ad.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                if (listener != null) {
                    listener.onInterstitialShow(zone);
                }
            }

            @Override
            public void onAdClosed() {
                if (listener != null) {
                    listener.onInterstitialClose(zone);
                }
                // Loading again after the close keeps the zone ready for its next show.
                ad.loadAd();
            }
        });
        ad.loadAd();
        // A second load of the same zone replaces the earlier ad in the map.
        interstitials.put(zone, ad);
    }
}
