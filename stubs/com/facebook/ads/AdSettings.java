/* Stand-in for the Meta Audience Network SDK (not served here): test device settings. */
package com.facebook.ads;

public class AdSettings {

    public static void addTestDevice(String deviceIdHash) {
    }
}
