// Stand-in for the app's ad configuration (ad service, not rebuilt): ads are never enabled here.
package lib.ads;

import android.content.Context;

public class AdsConfig {
    public static boolean isAdEnabled(Context context) {
        return false;
    }
}
