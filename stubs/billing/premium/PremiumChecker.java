// Stand-in for the app store's purchase check (billing service, not rebuilt): it answers unpaid.
// Only a test's own call to setPremium changes that.
package billing.premium;

import android.content.Context;

public class PremiumChecker {
    private static PremiumChecker instance;
    private boolean premium;

    public static synchronized PremiumChecker getInstance(Context context) {
        if (instance == null) {
            instance = new PremiumChecker();
        }
        return instance;
    }

    public boolean isPremium() {
        return premium;
    }

    /** For tests only: the store stand-in has no purchase flow. */
    public void setPremium(boolean premium) {
        this.premium = premium;
    }
}
