// Stand-in for the app's store state refresh (billing service, not rebuilt): asking the store
// stand-in again gives the same unpaid answer.
package app.common;

import billing.premium.PremiumChecker;

public class AppState {
    public static boolean refresh() {
        return PremiumChecker.getInstance(null).isPremium();
    }
}
