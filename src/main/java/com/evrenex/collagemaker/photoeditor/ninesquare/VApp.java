/*
 * Application class holding static checks for network access and for whether ads may be shown.
 */
package com.evrenex.collagemaker.photoeditor.ninesquare;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import billing.premium.PremiumChecker;
import lib.ads.AdsConfig;

public class VApp extends Application {

    public static boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network counts as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Ads show only online, when the ad settings allow them and the user has not paid.
     */
    public static boolean shouldShowAds(Context context) {
        // The checks run left to right and stop at the first false, so the premium lookup happens
        // only when the device is online and ads are enabled.
        return isOnline(context) && AdsConfig.isAdEnabled(context)
                && !PremiumChecker.getInstance(context).isPremium();
    }
}
