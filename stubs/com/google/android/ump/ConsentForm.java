/* Stand-in for the Google User Messaging Platform (consent; not served here): the consent form; none is ever required. */
package com.google.android.ump;

public interface ConsentForm {

    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
