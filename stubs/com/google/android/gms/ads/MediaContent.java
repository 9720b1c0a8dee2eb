/* Stand-in for the Google Mobile Ads SDK (not served here): the media of a native ad; the stand-in has none. */
package com.google.android.gms.ads;

public class MediaContent {
}
