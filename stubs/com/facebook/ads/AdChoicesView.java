// Stand-in for the Facebook Audience Network AdChoices badge, a service not rebuilt here: an
// empty frame.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdChoicesView extends FrameLayout {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }
}
