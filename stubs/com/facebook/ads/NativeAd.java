// Stand-in for the Facebook Audience Network native ad (ad service, not rebuilt): none is ever loaded.
package com.facebook.ads;

public class NativeAd implements Ad {
}
