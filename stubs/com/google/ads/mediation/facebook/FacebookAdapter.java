// Stand-in for the Facebook mediation adapter of Google Mobile Ads (ad service, not rebuilt): only named as a key.
package com.google.ads.mediation.facebook;

public class FacebookAdapter {
}
