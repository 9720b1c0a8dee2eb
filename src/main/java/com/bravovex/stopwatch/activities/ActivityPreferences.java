/*
 * Drives the settings screen: setupSettings binds each switch and color swatch to values read from
 * DebugFlags, and every change builds a fresh DebugFlags, sets one value and saves it at once.
 * Color rows open an AmbilWarnaDialog whose listener saves the chosen color and reruns
 * setupSettings so the swatches repaint, and the restore row does the same with the default
 * colors. The premium rows start an in-app purchase through the helper inherited from
 * ActivityDefault, and purchaseListener sets adsRemoved when the remove_ads item is bought.
 * onCreate must set the layout before setupSettings and find nativeAdContainer before
 * loadNativeAd, since both rely on views from that layout.
 */
package com.bravovex.stopwatch.activities;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import billing.IabHelper;
import billing.IabResult;
import billing.Purchase;

import com.bravovex.stopwatch.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import settings.DebugFlags;
import stopwatch.util.StopwatchLog;
import stopwatch.util.StopwatchUtils;
import yuku.ambilwarna.AmbilWarnaDialog;

public class ActivityPreferences extends ActivityDefault
        implements View.OnClickListener {

    /**
     * premiumToggle mirrors adsRemoved instead of a stored flag, and a tap on it starts the
     * purchase flow; the other switches each mirror one DebugFlags value.
     */
    private SwitchCompat premiumToggle, notifySwitch, soundSwitch, vibrationSwitch, volumeButtonsSwitch, keepScreenOnSwitch, askBeforeSavingSwitch;

    private View settingItem5View, settingItem6View, settingItem2View, settingItem7View;
    private View settingItem3View, settingItem4View, settingItem7ClickView, settingItem8View;

    /**
     * Swatches painted with the stored background and text colors; setupSettings repaints them
     * after each color change.
     */
    private View colorBackgroundView, colorTextView;
    private FirebaseAnalytics analytics;
    private FrameLayout nativeAdContainer;

    /**
     * Saves the picked background color and reruns setupSettings so the swatch shows it; cancel
     * leaves the stored color as it was.
     */
    private final AmbilWarnaDialog.OnAmbilWarnaListener backgroundColorListener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
            Context context = ActivityPreferences.this.getContext();
            DebugFlags debugFlags = new DebugFlags(context);
            debugFlags.setBackgroundColor(color);
            debugFlags.save(context);
            setupSettings();
        }

        @Override
        public void onCancel(AmbilWarnaDialog dialog) {

        }
    };

    /**
     * Receives the outcome of the flow started in launchRemoveAdsPurchase. Each path that ends
     * without a verified purchase calls onMainUiEnabled(false), pairing with the
     * onMainUiEnabled(true) made before the flow was launched.
     */
    IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {

            StopwatchLog.debug("ActivityPreferences", "Purchase finished: " + result + ", purchase: " + purchase);

            // The helper can be gone by the time the result arrives; the result is then dropped
            // without touching the UI.
            if (getIabHelper() == null) return;

            if (result.isFailure()) {

                onMainUiEnabled(false);
                return;
            }

            // A purchase that fails verifyPurchase is reported and not acted on, even though the
            // store returned success.
            if (!verifyPurchase(purchase)) {

                reportError(getString(R.string.iab_purchase_error_authenticity));
                onMainUiEnabled(false);
                return;
            }

            StopwatchLog.debug("ActivityPreferences", "Purchase successful.");

            // Only the remove_ads item changes state here; any other item is logged as successful
            // and otherwise ignored. updateAdVisibility then applies the new adsRemoved value.
            if (purchase.getSku().equals("remove_ads")) {

                Log.d("ActivityPreferences", "Purchase is 'Remove Ads'.");
                adsRemoved = true;
                updateAdVisibility();
            }
        }
    };

    /**
     * Same as backgroundColorListener, but saves the text color.
     */
    private final AmbilWarnaDialog.OnAmbilWarnaListener textColorListener = new AmbilWarnaDialog.OnAmbilWarnaListener() {
        @Override
        public void onOk(AmbilWarnaDialog dialog, int color) {
            Context context = ActivityPreferences.this.getContext();
            DebugFlags debugFlags = new DebugFlags(context);
            debugFlags.setTextColor(color);
            debugFlags.save(context);
            setupSettings();
        }

        @Override
        public void onCancel(AmbilWarnaDialog dialog) {

        }
    };

    /**
     * Puts the address on the clipboard as plain text, so it is still at hand if no email app
     * takes the send intent.
     */
    private void copyEmailToClipboard(String str) {

        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("Email Address", str));
    }

    /**
     * Clears the container first, so a later load replaces the shown ad instead of adding a second
     * one beside it.
     */
    private void showNativeAd(NativeAd nativeAd) {

        nativeAdContainer.removeAllViews();

        NativeAdView adView = (NativeAdView) getLayoutInflater()
                .inflate(R.layout.native_ad_layout, null);

        bindNativeAdView(nativeAd, adView);
        nativeAdContainer.addView(adView);
    }

    private void onNativeAdLoaded(NativeAd nativeAd) {

        showNativeAd(nativeAd);
    }

    /**
     * Requests one native ad; it arrives asynchronously in onNativeAdLoaded, which writes into
     * nativeAdContainer and so needs that field set in onCreate first.
     */
    private void loadNativeAd() {

        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        builder.forNativeAd(nativeAd -> onNativeAdLoaded(nativeAd));

        // Load failures are ignored, so the container just stays empty.
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder().build()).build();

        adLoader.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Refuses with an error when adsRemoved is already true; otherwise enables the main UI and
     * launches the flow, whose result reaches purchaseListener.
     */
    private void launchRemoveAdsPurchase() {

        StopwatchLog.debug("ActivityPreferences", "Pay to remove ads.");

        if (adsRemoved) {

            reportError(getString(R.string.iab_already_payed_for_removing_ads));
            return;
        }

        onMainUiEnabled(true);

        StopwatchLog.debug("ActivityPreferences", "Launching purchase flow for ads removal.");

        // Retries billing setup when the helper is missing; the second null check covers setup
        // still leaving no helper, in which case nothing is launched.
        if (getIabHelper() == null) setupIab();

        try {

            if (getIabHelper() != null)
                getIabHelper().launchPurchaseFlow(this, "remove_ads", 10001, purchaseListener, "");

        } catch (IabHelper.AsyncInProgressException e) {

            // Thrown when the helper already has an asynchronous operation running; the user gets
            // an error and the UI flag is reset.
            reportError(getString(R.string.iab_purchase_flow_async_in_progress));
            onMainUiEnabled(false);
        }
    }

    /**
     * Registers each asset view with the NativeAdView, fills them from the ad, and calls
     * setNativeAd last so the ad is tied to views that are already populated. Headline and
     * advertiser are always set; each optional asset is hidden with GONE when the ad lacks it,
     * e.g. an ad with no price hides only the price view while the others still show.
     */
    private void bindNativeAdView(NativeAd nativeAd, NativeAdView nativeAdView) {

        MediaView mediaView = nativeAdView.findViewById(R.id.ad_media);

        nativeAdView.setMediaView(mediaView);
        nativeAdView.setHeadlineView(nativeAdView.findViewById(R.id.ad_headline));
        nativeAdView.setBodyView(nativeAdView.findViewById(R.id.ad_body));
        nativeAdView.setCallToActionView(nativeAdView.findViewById(R.id.ad_call_to_action));
        nativeAdView.setIconView(nativeAdView.findViewById(R.id.ad_icon));
        nativeAdView.setStarRatingView(nativeAdView.findViewById(R.id.ad_stars));
        nativeAdView.setAdvertiserView(nativeAdView.findViewById(R.id.ad_advertiser));
        nativeAdView.setStoreView(nativeAdView.findViewById(R.id.ad_store));
        nativeAdView.setPriceView(nativeAdView.findViewById(R.id.ad_price));

        ((TextView) nativeAdView.getHeadlineView())
                .setText(nativeAd.getHeadline());
        ((TextView) nativeAdView.getAdvertiserView())
                .setText(nativeAd.getAdvertiser());

        mediaView.setMediaContent(nativeAd.getMediaContent());

        if (nativeAd.getBody() == null) {

            nativeAdView.getBodyView().setVisibility(View.GONE);

        } else {

            ((TextView) nativeAdView.getBodyView())
                    .setText(nativeAd.getBody());

            nativeAdView.getBodyView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getCallToAction() == null) {

            nativeAdView.getCallToActionView().setVisibility(View.GONE);

        } else {

            ((Button) nativeAdView.getCallToActionView())
                    .setText(nativeAd.getCallToAction());

            nativeAdView.getCallToActionView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getIcon() == null) {

            nativeAdView.getIconView().setVisibility(View.GONE);

        } else {

            ((ImageView) nativeAdView.getIconView()).setImageDrawable(
                    nativeAd.getIcon().getDrawable());

            nativeAdView.getIconView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStarRating() == null) {

            nativeAdView.getStarRatingView().setVisibility(View.GONE);

        } else {

            ((RatingBar) nativeAdView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());

            nativeAdView.getStarRatingView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getStore() == null) {

            nativeAdView.getStoreView().setVisibility(View.GONE);

        } else {

            ((TextView) nativeAdView.getStoreView())
                    .setText(nativeAd.getStore());

            nativeAdView.getStoreView().setVisibility(View.VISIBLE);
        }

        if (nativeAd.getPrice() == null) {

            nativeAdView.getPriceView().setVisibility(View.GONE);

        } else {

            ((TextView) nativeAdView.getPriceView())
                    .setText(nativeAd.getPrice());

            nativeAdView.getPriceView().setVisibility(View.VISIBLE);
        }

        nativeAdView.setNativeAd(nativeAd);
    }

    @Override
    public String getScreenName() {

        return "ActivityPreferences";
    }

    /**
     * Looks up every settings view, loads current values from one DebugFlags snapshot and attaches
     * listeners. It is rerun after color changes, so each run finds the views again and replaces
     * the listeners set by the run before.
     */
    private void setupSettings() {

        DebugFlags debugFlags = new DebugFlags(this);
        premiumToggle = findViewById(R.id.settingToggle);
        // Reflects the purchase state held by the base activity, not a stored setting.
        premiumToggle.setChecked(adsRemoved);

        settingItem5View = findViewById(R.id.settingItem5);
        settingItem6View = findViewById(R.id.settingItem6);
        settingItem2View = findViewById(R.id.settingItem2);
        settingItem7View = findViewById(R.id.settingItem7);
        settingItem3View = findViewById(R.id.settingItem3);
        settingItem4View = findViewById(R.id.settingItem4);
        settingItem7ClickView = findViewById(R.id.settingItem7);
        settingItem8View = findViewById(R.id.settingItem8);

        notifySwitch = findViewById(R.id.settingToggle2);

        notifySwitch.setChecked(debugFlags.isNotifyEnabled());
        // Each switch listener writes only its own flag: it builds a new DebugFlags, changes one
        // value and saves, rather than reusing the snapshot read at the top of this method.
        notifySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                DebugFlags debugFlags = new DebugFlags(ActivityPreferences.this);
                debugFlags.setNotifyEnabled(isChecked);
                debugFlags.save(ActivityPreferences.this);
            }
        });

        soundSwitch = findViewById(R.id.settingToggle1);

        soundSwitch.setChecked(debugFlags.isSoundEnabled());
        soundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                DebugFlags debugFlags = new DebugFlags(ActivityPreferences.this);
                debugFlags.setSoundEnabled(isChecked);
                debugFlags.save(ActivityPreferences.this);
            }
        });

        vibrationSwitch = findViewById(R.id.settingToggle3);

        vibrationSwitch.setChecked(debugFlags.isVibrationEnabled());
        vibrationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                DebugFlags debugFlags = new DebugFlags(ActivityPreferences.this);
                debugFlags.setVibrationEnabled(isChecked);
                debugFlags.save(ActivityPreferences.this);
            }
        });

        volumeButtonsSwitch = findViewById(R.id.settingToggle4);

        volumeButtonsSwitch.setChecked(debugFlags.isVolumeButtonsEnabled());
        volumeButtonsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                DebugFlags debugFlags = new DebugFlags(ActivityPreferences.this);
                debugFlags.setVolumeButtonsEnabled(isChecked);
                debugFlags.save(ActivityPreferences.this);
            }
        });

        // These rows are dispatched by the activity's own onClick through a switch on the view id.
        settingItem5View.setOnClickListener(this);
        settingItem6View.setOnClickListener(this);
        settingItem7ClickView.setOnClickListener(this);
        settingItem8View.setOnClickListener(this);

        colorBackgroundView = findViewById(R.id.settingToggle5);
        colorTextView = findViewById(R.id.settingToggle6);

        // The swatch views show each color as their background.
        colorBackgroundView.setBackgroundColor(debugFlags.getBackgroundColor());
        colorTextView.setBackgroundColor(debugFlags.getTextColor());

        keepScreenOnSwitch = findViewById(R.id.settingToggle4New);
        askBeforeSavingSwitch = findViewById(R.id.settingToggle5New);

        keepScreenOnSwitch.setChecked(debugFlags.isKeepScreenOn());
        askBeforeSavingSwitch.setChecked(debugFlags.isAskBeforeSaving());

        keepScreenOnSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                DebugFlags debugFlags = new DebugFlags(ActivityPreferences.this);
                debugFlags.setKeepScreenOn(isChecked);
                debugFlags.save(ActivityPreferences.this);
            }
        });

        askBeforeSavingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                DebugFlags debugFlags = new DebugFlags(ActivityPreferences.this);
                debugFlags.setAskBeforeSaving(isChecked);
                debugFlags.save(ActivityPreferences.this);
            }
        });

        // The toggle, its name and the premium label all start the same purchase flow.
        findViewById(R.id.settingToggle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchRemoveAdsPurchase();
            }
        });
        findViewById(R.id.settingName).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchRemoveAdsPurchase();
            }
        });
        findViewById(R.id.premiumLabel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                launchRemoveAdsPurchase();
            }
        });

        // Closes the screen the same way as the up arrow handled in onOptionsItemSelected.
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });
    }

    /**
     * Handles the row clicks registered in setupSettings by view id; any other id matches no case
     * and does nothing.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Opens the picker at the stored color; backgroundColorListener saves whatever the
            // user picks.
            case R.id.settingItem5: // Background color
            {
                DebugFlags debugFlags = new DebugFlags(this);
                int initialColor = debugFlags.getBackgroundColor();
                new AmbilWarnaDialog(this, initialColor, backgroundColorListener).show();
                break;
            }
            case R.id.settingItem6: // Text color
            {
                DebugFlags debugFlags = new DebugFlags(this);
                int initialColor = debugFlags.getTextColor();
                new AmbilWarnaDialog(this, initialColor, textColorListener).show();
                break;
            }
            // Resets both colors to the app's default color resources, saves, and reruns
            // setupSettings to repaint the swatches.
            case R.id.settingItem7: // Restore theme
            {
                DebugFlags debugFlags = new DebugFlags(this);
                debugFlags.setBackgroundColor(StopwatchUtils.getColor(R.color.color_bgnd_default, getContext()));
                debugFlags.setTextColor(StopwatchUtils.getColor(R.color.color_text_default, getContext()));
                debugFlags.save(this);
                setupSettings();
                break;
            }
            case R.id.settingItem8: // Report bug by email
            {
                String emailAddress = "support@stopwatch.example";

                // Copy email address to clipboard
                copyEmailToClipboard(emailAddress);

                // Create an intent to send an email with the copied email address
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");

                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailAddress});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Report Bug");
                emailIntent.setType("message/rfc822");

                // If no activity can take the chooser intent, a toast is shown instead of the
                // screen crashing.
                try {
                    startActivity(Intent.createChooser(emailIntent, "Send email using..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(this, "No email clients installed.", Toast.LENGTH_SHORT).show();

                }

                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_preferences);

        setupSettings();
        setupIab();

        // Logs a screen-visit event with a fixed parameter each time the activity is created.
        analytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        bundle.putString("setting_page", "yes");
        analytics.logEvent("MainScreen", bundle);

        nativeAdContainer = findViewById(R.id.native_ad_container);

        loadNativeAd();
    }

    /**
     * The up arrow closes the screen; any other item returns false, so it is left for other
     * handlers.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            finish();
            return true;
        }
        return false;
    }
}
