/* Stand-in for the Google Mobile Ads SDK (not served here): the status MobileAds.initialize answers with. */
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
