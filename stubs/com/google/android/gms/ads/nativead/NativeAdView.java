/* Stand-in for the Google Mobile Ads SDK (not served here): the layout a native ad is bound into; it keeps the asset views. */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {

    private View headlineView, bodyView, callToActionView, iconView, starRatingView;
    private View advertiserView, storeView, priceView;

    public NativeAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The media view is dropped here; the real view keeps it.
     */
    public void setMediaView(MediaView view) { }
    public void setHeadlineView(View view) { headlineView = view; }
    public void setBodyView(View view) { bodyView = view; }
    public void setCallToActionView(View view) { callToActionView = view; }
    public void setIconView(View view) { iconView = view; }
    public void setStarRatingView(View view) { starRatingView = view; }
    public void setAdvertiserView(View view) { advertiserView = view; }
    public void setStoreView(View view) { storeView = view; }
    public void setPriceView(View view) { priceView = view; }
    /**
     * Ignored here; the real view registers the ad to track impressions and clicks.
     */
    public void setNativeAd(NativeAd ad) { }

    public View getHeadlineView() { return headlineView; }
    public View getBodyView() { return bodyView; }
    public View getCallToActionView() { return callToActionView; }
    public View getIconView() { return iconView; }
    public View getStarRatingView() { return starRatingView; }
    public View getAdvertiserView() { return advertiserView; }
    public View getStoreView() { return storeView; }
    public View getPriceView() { return priceView; }
}
