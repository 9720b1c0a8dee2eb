/* Stand-in for the Google Mobile Ads SDK (not served here): initialize answers later on the main looper. */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {

    private static InitializationStatus initializationStatus;

    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            initializationStatus = new InitializationStatus();
            listener.onInitializationComplete(initializationStatus);
        });
    }

    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }

    /**
     * The configuration is dropped here, whereas the real SDK applies it to later ad requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
    }
}
