// Stand-in for the app's ad frequency manager (ad service, not rebuilt): it never shows an ad.
package lib.ads;

public class AdsManager {
    public static void trackAction() {
    }
}
