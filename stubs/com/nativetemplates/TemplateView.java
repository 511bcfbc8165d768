// Stand-in for the native ad template view (ad service, not rebuilt): an empty container, since no ad is ever delivered.
package com.nativetemplates;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.ads.NativeAdLayout;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

public class TemplateView extends NativeAdLayout {
    public TemplateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStyles(NativeTemplateStyle styles) {
    }

    public void setNativeAd(UnifiedNativeAd nativeAd) {
    }
}
