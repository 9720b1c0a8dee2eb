/* Stand-in for the Google Mobile Ads SDK (not served here): the AdMob adapter class that names the network extras. */
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
