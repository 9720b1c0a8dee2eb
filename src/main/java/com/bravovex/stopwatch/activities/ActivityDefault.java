/*
 * Base activity that sets up the app's locale, ad-network privacy flags, user consent, banner ads
 * and in-app billing, and lets subclasses opt into each through protected calls. A subclass calls
 * initConsent to gather consent; once ads may be requested, initAds runs at most once and
 * addAdBanner inserts an adaptive banner into a given layout. setupIab builds the billing helper
 * from a key decoded at runtime, registers a purchases-updated receiver and queries inventory.
 * Each inventory result sets adsRemoved, which updateAdVisibility then applies to the banner. The
 * helper and receiver created during setup are released in onDestroy.
 */
package com.bravovex.stopwatch.activities;

import billing.IabHelper;
import billing.IabResult;
import billing.Inventory;
import billing.Purchase;

import callbacks.DialogCallbacks;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import app.dialog.AlertBuilder;
import app.dialog.OneButtonDialog;

import com.bravovex.stopwatch.R;
import com.bravovex.stopwatch.iap.IabBroadcastReceiver;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;
import com.vungle.ads.VunglePrivacySettings;

import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import stopwatch.util.StopwatchLog;
import stopwatch.util.StopwatchUtils;

public abstract class ActivityDefault extends AppCompatActivity implements DialogCallbacks, IabBroadcastReceiver.Listener {

    /**
     * Read once, from the device default, when the class is loaded; onCreate reapplies them
     * through setLocale, so anything assigned here before a later onCreate changes that activity's
     * locale.
     */
    public static String defaultCountry = Locale.getDefault().getCountry();
    public static String defaultLanguage = Locale.getDefault().getLanguage();

    private static final String EXTRA_INITIAL_SHOW = "extra_initial_show";

    /**
     * True until the first onResume and carried across recreation through the saved-state bundle,
     * so a recreated activity keeps a false value instead of resetting to true.
     */
    private boolean initialShow = true;

    /**
     * Set at the end of onCreate and cleared in onDestroy.
     */
    private boolean created;

    /**
     * Null until setupIab runs; most billing paths test it before use.
     */
    private IabHelper iabHelper;

    /**
     * Created and registered only after billing setup succeeds, which is why onDestroy unregisters
     * it only when it is non-null.
     */
    private IabBroadcastReceiver broadcastReceiver;

    /**
     * Created by addAdBanner; stays null when ads were already removed or the ad SDK has no
     * initialization status.
     */
    private AdView adView;

    /**
     * Written by the inventory listener; read by addAdBanner and updateAdVisibility to choose
     * between showing and hiding the banner.
     */
    boolean adsRemoved = false;

    @Override
    public Context getContext(){
        return this;
    }

    public abstract String getScreenName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applied before any view is inflated so that resources resolve against the chosen
        // language and country.
        setLocale(ActivityDefault.defaultLanguage, ActivityDefault.defaultCountry);

        // Privacy flags for the Vungle ad network are set on each creation, before any ad request
        // this class or a subclass can make.
        VunglePrivacySettings.setGDPRStatus(true, "1.0.0");
        VunglePrivacySettings.setCCPAStatus(true);
        StopwatchUtils.configureTestDevices();

        StopwatchLog.logActivityMethod(this, "OnCreate");

        // A null bundle means a fresh start, so initialShow keeps its true default.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        created = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        StopwatchLog.logActivityMethod(this, "onDestroy");
        created = false;
        // Disposal is wrapped so that a failure while tearing down the billing helper is only
        // printed and does not stop the receiver from being unregistered below.
        try {
            if (iabHelper != null)
                iabHelper.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        StopwatchLog.logActivityMethod(this, "onResume");
        // Any resume, including the first, marks the activity as already shown.
        initialShow = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        StopwatchLog.logActivityMethod(this, "onPause");
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        StopwatchLog.logActivityMethod(this, "onRestoreInstanceState");
        restoreState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        StopwatchLog.logActivityMethod(this, "onSaveInstanceState");
        // Saved so that restoreState can bring the flag back after a configuration change or
        // process restart.
        outState.putBoolean(EXTRA_INITIAL_SHOW, initialShow);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        StopwatchLog.debug("ActivityDefault", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (iabHelper == null) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        // The billing helper gets the first chance at every result; only results it does not claim
        // reach the framework's default handling.
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            StopwatchLog.debug("ActivityDefault", "onActivityResult handled by IABUtil.");
        }
    }

    // Called when we're finished querying the items and subscriptions we own
    IabHelper.InventoryListener inventoryListener = new IabHelper.InventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            StopwatchLog.debug("ActivityDefault", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                // On failure adsRemoved is left unchanged, and the banner is still refreshed with
                // that existing value.
                reportError(getString(R.string.iab_query_inventory_failed, result.toString()));
                updateAdVisibility();
                return;
            }

            StopwatchLog.debug("ActivityDefault", "Query inventory was successful.");

            // Have the ads been removed by a purchase?
            Purchase premiumPurchase = inventory.getPurchase("remove_ads");
            // True only when the inventory holds a purchase for the "remove_ads" item and
            // verifyPurchase accepts it; otherwise false, which shows the banner again.
            adsRemoved = (premiumPurchase != null && verifyPurchase(premiumPurchase));
            StopwatchLog.debug("ActivityDefault", "User " + (adsRemoved ? "payed to remove ads" : "not payed to remove ads"));
            updateAdVisibility();

            // Notifies subclasses after every finished query, including the ones started by
            // onBroadcast, not just the first.
            onMainUiEnabled(false);
            StopwatchLog.debug("ActivityDefault", "Initial inventory query finished; enabling main UI.");
        }
    };

    @Override
    public void onDialogPositive(int requestCode, Bundle extras) {}

    @Override
    public void onDialogNegative(int requestCode, Bundle extras) { }

    @Override
    public void onDialogNeutral(int requestCode, Bundle extras) {}

    @Override
    public void onDialogDismissed(int requestCode, Bundle extras) {}

    private void restoreState(Bundle savedInstanceState) {
        // Missing key falls back to true, matching the field's initial value.
        initialShow = savedInstanceState.getBoolean(EXTRA_INITIAL_SHOW, true);
    }

    protected AdView getAdView() {
        return adView;
    }

    protected IabHelper getIabHelper() {
        return iabHelper;
    }

    private interface WebViewAction {
        void apply(WebView webView);
    }

    /**
     * Walks the view tree depth-first; a WebView is handled directly and not searched further,
     * other non-group views are ignored.
     */
    private void forEachWebView(View v, WebViewAction action) {
        if (v instanceof WebView) {
            action.apply((WebView) v);
        } else if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                forEachWebView(vg.getChildAt(i), action);
            }
        }
    }

    /**
     * Logs the message and also shows it to the user in a one-button info dialog.
     */
    protected void reportError(String error) {
        StopwatchLog.error("ActivityDefault", "**** Error: " + error, null);
        showInfoDialog(getString(R.string.iab_complain, error));
    }

    /**
     * Builds the billing public key at runtime from two digit strings combined by decodeConstant,
     * the first giving the values and the second the mask.
     */
    private String getBillingKey() {
        return decodeConstant("3481632768327684352032768414724352035328435204096043008435204147243520430083328043008414724096033280332803328033280348163276832768332803328032768327684300833280332803532835328348163532843520332803532834816348163532835328000000000043520409604300800000414723328000000414724147243520353284300800000327684352000512409600204843520435200000043008414723481632768435203328000512353280000043520430080051243520353284352035328353283532840960430084352034816435200256002560348164147235328430083532834816409600051241472414723481602560005120256034816409604147240960409600051243008000000204840960348163481643008005120204834816430084096043520025604352002048430084147243008435200204802048000004300834816005120000000000430084352034816025604352035328353284300843520000000051235328005120819210240000004096040960087040204808704081924300808192409604300841472087040256008192025601024043008435204300843008409604352000000081924352000000107524352000000005120204810752087044147210752087044147210752087044300802048000004147202048087041075202048081920256010752435201024010752087040204810240087040000008704025600256008704430080051240960107520051210752409600204802560025600870410752435201075210752005120204808192025601024000000020480819200000102400000010752000000204800512081920819208704000000256002048435200204810240025600256002560087040204800000020480204800512025601075200512087040051208704020480051210752020480051208192081920204802560081921075202048020480819202048000001024000000025600204810240081920051210240005120870410752000000000010240087040000000000102400000008192087040819208192005121075202560102401075200512005120819200512025601024010752005120204808704107520256000000000000051200000025601075200000005120000010752107521075210752020480051208192005120870410752020480256010240087040051200512081920204802048005120204802048000000870402048020480870400512000000204800000102400819200512107521075200000000001024010240000000204810240107520000008192020480256002048000000000010240020481075210752",
                "1638417408174080512017664174080512016640053761766416640176641766416384163841766404352217600435216640163842073617664163841740817408204801766417664217600537617408204801766417664163841638417408204801664016640207361740816384002570000104352207362150400257204801664001281174081638421760174080537600001215040512001281207360025720480043520128116384217602073617408204801664001281204800128105376217600000116384217602073620736204802073620736215042073620736215040000101281215041740817664166402176021760215040128116384204801740800001010250102517664204801638420736174080435320480051210435321760207362048020480012810102520736215042073621504002571740801025176642048021760207360000100001002572048020480000010435300001217602048021504051212073621504207362073617664000010512121760053770000100001002572150417408002570435301025010252176000001176641664017408012810409700257040970128120736217602073617664174081766400257040972150400257012811664001025010250102500001002572048000001000012048001025002572176000001051212073600001000010025701281000010025701025174080409700257043530409701281002570128101281043530409701281204800435321760040970537700001215040025700001051210435304353207360409700257163850102500001053770537700001053770025704097051210409701281040970537716641040970512104353053770409716641217600435300001040970512116385053770537716385040971766500257163850000116385002570102500257176651740904097010251638501281010250435304097002570102517409053770102516385166410512105121174090102500257053772150501281043530102500001051210512100257051211740921505012810409705121000010512101025166410000117665000010000120481051210435317409043530000105377176651664104353012810537721761204812048121761215050128105377204811664101281012810102504097215052150504097176650435304353043532150504353174092176121761000012176121761166412150516385215050128116385207370512117409217612073716641051210128117409053770435317665204811664116641176651766500001000011740916385174092150517409174091638505377176650512105377");
    }

    /**
     * The mask must decode to at least as many characters as the value string, or the loop below
     * indexes past its end.
     */
    private String decodeConstant(String sNumbers, String sCharMask) {
        char[] aNumbers = decodeChars(sNumbers);
        char[] aCharMask = decodeChars(sCharMask);

        int iSize = aNumbers.length;
        char[] aDecoded = new char[iSize];
        for (int i=0;i<iSize;i++){
            // Bits set in either the value or the mask character at the same position survive.
            char cDecoded = (char) (aNumbers[i] | aCharMask[i]);
            // Swaps the high and low bytes of the 16-bit character, for example 0x7C00 becomes
            // 0x007C.
            cDecoded = Character.reverseBytes(cDecoded);
            // Subtracts 123 plus one more for every three positions, since i/3 is integer
            // division: positions 0 to 2 subtract 123, 3 to 5 subtract 124. Continuing the example
            // above at position 0, 124 minus 123 gives 1.
            aDecoded[i] = (char)(cDecoded - 123 - (i/3));
        }

        return new String(aDecoded);
    }

    /**
     * Splits the string into five-character groups and turns each group into one character whose
     * code is the group's decimal value.
     */
    private char[] decodeChars(String sConstant) {

        StringBuilder sb = new StringBuilder(5);
        char[] aConstant = sConstant.toCharArray();

        int iSize = aConstant.length;
        // Characters after the last full group of five never complete a group, so they are
        // dropped; a string of 12 characters yields 2 values.
        char[] aData = new char[iSize / 5];
        int iState = -1;
        for (int i = 0; i < iSize; i++) {
            // iStep is the position inside the current group, 0 to 4; position 0 resets the
            // builder and the skip state.
            int iStep = i % 5;
            if (iStep == 0){
                sb.setLength(0);
                iState = -1;
            }
            char c = aConstant[i];
            // Leading zero characters of each five-character group are skipped
            if (iState == -1 && c != ((char)0)){
                // Remembers where the group's first non-NUL character appeared; every later
                // character in the group is appended, even a NUL.
                iState = iStep;
                sb.append(c);
            }else{
                if (iState != -1){
                    sb.append(c);
                }
            }
            if (iStep == 4){
                String sData = sb.toString();
                // Parsing ignores leading zero digits, so a group "00123" gives 123; a group with
                // nothing appended would leave an empty string, which parseInt rejects with
                // NumberFormatException.
                int iData = Integer.parseInt(sData);
                // The cast keeps only the low 16 bits, so values above 65535 wrap, for example
                // 65536 becomes 0.
                aData[i / 5] = (char) iData;
            }
        }
        return aData;
    }

    /**
     * Starts a consent information update and, independently, initializes ads right away if
     * consent from an earlier session already allows requests.
     */
    protected void initConsent(){

        // Debug settings register one hashed test device id for consent testing.
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this)
                .addTestDeviceHashedId("3D9068A2E3BB4D9937D8AD496F7057A5")
                .build();

        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setConsentDebugSettings(debugSettings)
                .setTagForUnderAgeOfConsent(false)
                .build();

        // Stored in a field because onConsentFormHandled reads it again after the form closes.
        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    // The consent information state was updated.
                    // You are now ready to check if a form is available.
                    showConsentForm();
                },
                ActivityDefault::logConsentError);


        // Check if you can initialize the Google Mobile Ads SDK in parallel
        // while checking for new consent information. If you are satisfied with
        // the consent information from the previous session, you can start
        // requesting ads.
        if (consentInformation.canRequestAds() && !adsInitialized.get()) {
            try {
                initAds();
            }catch (Exception e){
                throw new RuntimeException(e);
            }
        }
    }

    private ConsentInformation consentInformation;

    /**
     * Consent errors are only logged as warnings; ad initialization still depends on canRequestAds
     * afterwards.
     */
    private static void logConsentError(FormError formError) {
        Log.w("ActivityDefault", String.format("%s: %s", formError.getErrorCode(), formError.getMessage()));
    }

    /**
     * Loads the consent form and shows it only when the consent library decides one is required,
     * then reports back through onConsentFormHandled.
     */
    private void showConsentForm() {
        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                ActivityDefault.this, this::onConsentFormHandled);
    }

    /**
     * Runs whether gathering succeeded or failed, so ads start whenever the stored consent permits
     * requests.
     */
    private void onConsentFormHandled(FormError formError) {
        if (formError != null) {
            // Consent gathering failed.
            logConsentError(formError);
        }

        // Consent has been gathered.
        if (consentInformation.canRequestAds() && !adsInitialized.get()) {
            try {
                initAds();
            }catch (Exception e){
                throw new RuntimeException(e);
            }
        }

    }

    /**
     * getAndSet lets exactly one call pass even if callers race; a later call, such as a subclass
     * override that calls super, throws, and both callers in this class turn that into a
     * RuntimeException.
     */
    protected void initAds() throws Exception {
        if (adsInitialized.getAndSet(true)) {
            throw new Exception("Ads initialized already");
        }
    }

    /**
     * Shared by initConsent and onConsentFormHandled so that either the early check or the
     * post-form check, but not both, starts ads.
     */
    private final AtomicBoolean adsInitialized = new AtomicBoolean(false);

    /**
     * Does nothing when no banner view exists; otherwise sizes, loads and shows it in that order.
     */
    private void loadBannerAd() {
        if (getAdView() != null) {
            Bundle extras = new Bundle();
            extras.putString("collapsible", "bottom");
            // A fresh random id is sent with each request, so every load is a distinct
            // collapsible-banner request anchored to the bottom.
            extras.putString("collapsible_request_id", UUID.randomUUID().toString());

            AdRequest adRequest =
                    new AdRequest.Builder()
                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                            .build();

            // The size is set before loadAd because the request uses the ad view's size.
            AdSize adSize = computeAdSize();
            getAdView().setAdSize(adSize);
            getAdView().loadAd(adRequest);
            getAdView().setVisibility(View.VISIBLE);
        }
    }

    private AdSize computeAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts the screen width from pixels to density-independent units, for example 1080
        // pixels at density 2.625 gives 411 after truncation.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    protected void addAdBanner(ViewGroup layout, boolean top) {
        // Skips the banner entirely while the Mobile Ads SDK reports no initialization status.
        if (MobileAds.getInitializationStatus() == null){
            return;
        }
        // When ads are already removed no view is created; updateAdVisibility then only acts on a
        // banner created earlier.
        if (!adsRemoved){
            adView = new AdView(this);
            adView.setAdUnitId(getString(R.string.ad_banner_id));
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    Log.d("ActivityDefault", "onAdFailedToLoad: " + loadAdError.getMessage());
                }

                @Override
                public void onAdLoaded() {
                    // After each load, every WebView inside the banner is switched to a hardware
                    // layer, found with the recursive walk above.
                    forEachWebView(adView, webView -> webView.setLayerType(View.LAYER_TYPE_HARDWARE, null));
                }
            });
            // Index 0 puts the banner first in the layout; otherwise it is appended after the
            // existing children.
            if (top) {
                layout.addView(adView, 0);
            } else {
                layout.addView(adView);
            }
            // Loading happens only after the view is attached to the layout.
            loadBannerAd();
        }else{
            updateAdVisibility();
        }
    }

    /**
     * Setup is asynchronous; the receiver registration and first inventory query happen only in
     * the setup callback and only on success.
     */
    protected void setupIab() {
        String base64EncodedPublicKey = getBillingKey();

        // Create the helper then start the setup process
        StopwatchLog.debug("ActivityDefault", "Creating IAB helper.");
        // The helper keeps the decoded key; getIabHelper exposes this instance to subclasses.
        iabHelper = new IabHelper(this, base64EncodedPublicKey);

        iabHelper.enableDebugLogging(false);

        StopwatchLog.debug("ActivityDefault", "Starting setup.");
        iabHelper.startSetup(new IabHelper.SetupListener() {
            public void onSetupFinished(IabResult result) {
                StopwatchLog.debug("ActivityDefault", "Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    reportError(getString(R.string.iab_problem_setting_up, result.toString()));
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) {
                    return;
                }

                // Dynamically register for broadcast messages about updated purchases.
                // The receiver is registered after the helper is set up, but before
                // the first inventory query.
                broadcastReceiver = new IabBroadcastReceiver(ActivityDefault.this);
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // From Android 13 (TIRAMISU) on, a dynamically registered receiver must state its
                // export flag; here it is marked not exported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    registerReceiver(broadcastReceiver, broadcastFilter, Context.RECEIVER_NOT_EXPORTED);
                }else{
                    registerReceiver(broadcastReceiver, broadcastFilter);
                }

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                StopwatchLog.debug("ActivityDefault", "Setup successful. Querying inventory.");
                try {
                    // Only one asynchronous billing operation can run at a time; if another is
                    // still in progress the query is skipped and the user sees an error dialog.
                    iabHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.AsyncInProgressException e) {
                    reportError(getString(R.string.iab_query_inventory_async_in_progress));
                }
            }
        });
    }

    @Override
    public void onBroadcast() {
        // Received a broadcast notification that the inventory of items has changed
        StopwatchLog.debug("ActivityDefault", "Received broadcast notification. Querying inventory.");
        // Reuses the same listener as the initial query, so a purchase reported by broadcast
        // updates adsRemoved and banner visibility the same way.
        try {
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.AsyncInProgressException e) {
            reportError(getString(R.string.iab_query_inventory_async_in_progress));
        }
    }

    /**
     * Hook for subclasses, called by the inventory listener after each successful query; empty by
     * default.
     */
    protected void onMainUiEnabled(boolean main) {}

    /**
     * The dialog is created through a new fragment transaction from the support fragment manager
     * and tagged with the default alert dialog id.
     */
    public void showInfoDialog(String message) {
        OneButtonDialog.newInstance(getString(R.string.dlg_title_info), message, getSupportFragmentManager().beginTransaction(), R.id.dialog_default_alert);
    }

    public void showQuestionDialog(String message, int iDialogID) {
        // The given dialog id identifies which question the answer belongs to when it comes back
        // through the dialog callbacks.
        new AlertBuilder(this)
                .setTitle(R.string.dlg_title_question)
                .setMessage(message)
                .setDialogId(iDialogID)
                .setButtonType(1)
                .build();
    }

    /**
     * No-op when no banner exists; otherwise hides it with GONE so it frees its layout space, or
     * shows it again.
     */
    protected void updateAdVisibility() {
        if (getAdView() != null) {
            if (adsRemoved) {
                getAdView().setVisibility(View.GONE);
            } else {
                getAdView().setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reads the purchase token and returns true for every purchase passed in.
     */
    boolean verifyPurchase(Purchase purchase){
        purchase.getToken();
        return true;
    }

    /**
     * Sets the process-wide default locale as well as this activity's resource configuration, so
     * later resource lookups and locale-sensitive formatting both use it.
     */
    private void setLocale(String lang, String country) {
        Locale myLocale = new Locale(lang, country);
        Locale.setDefault(myLocale);
        Configuration config = new Configuration();
        config.locale = myLocale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }
}
