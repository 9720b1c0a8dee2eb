/* Stand-in for the Vungle ads SDK (not served here): privacy settings; the stand-in shows no ads. */
package com.vungle.ads;

public class VunglePrivacySettings {

    public static void setGDPRStatus(boolean optIn, String consentMessageVersion) {
    }

    public static void setCCPAStatus(boolean optIn) {
    }
}
