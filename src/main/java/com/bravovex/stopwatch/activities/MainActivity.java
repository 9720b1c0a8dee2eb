/*
 * Drives the main stopwatch screen. The start/pause and reset/lap buttons, and the volume keys
 * when enabled, change a ModStopwatchSession held in the session field, and a self-reposting
 * runnable on the main-thread handler pushes the running time into the SessionFragment in frTimer.
 * The session is written as JSON to private preferences when the activity pauses and is read back
 * on resume, where an abandoned session is either continued or replaced. Resetting a session goes
 * through saveOrClearSession, which may ask through dialogs whether to save it under a name; when
 * an interstitial ad is shown first, that step is deferred until the ad is dismissed. The options
 * menu leads to sharing, saved sessions, preferences, orientation and an in-app purchase that
 * removes ads, and onCreate also starts an in-app update check.
 */
package com.bravovex.stopwatch.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bravovex.stopwatch.R;
import com.bravovex.stopwatch.model.JsonEntity;
import com.bravovex.stopwatch.model.ModStopwatchSession;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;

import billing.IabHelper;
import billing.IabResult;
import billing.Purchase;
import callbacks.SessionProvider;
import app.dialog.InputBuilder;
import fragments.SessionFragment;
import settings.DebugFlags;
import stopwatch.util.StopwatchLog;
import stopwatch.util.StopwatchUtils;

import java.io.File;
import java.util.Locale;

/**
 * Implements SessionProvider through getSession, which returns the session field itself.
 */
public class MainActivity extends ActivityDefault
        implements View.OnClickListener, SessionProvider {

    /**
     * Both are read once, when the class is loaded, from the default locale at that moment; being
     * static, they are shared by every instance and keep their value even after setLocale changes
     * the default.
     */
    public static String systemLanguage = Locale.getDefault().getLanguage();
    public static String appLanguage =  Locale.getDefault().getLanguage();

    /**
     * Name of the private preferences file that holds the serialized session under the key
     * "ModStopwatchSession"; saveSession writes it, loadSession reads it and clearPersistedSession
     * empties the whole file.
     */
    private static String sessionPrefsName = "StopWatchState";
    
    private Button startPauseButton;
    private Button resetButton;
    private FirebaseAnalytics analytics;
    private LinearLayout mainLayout;
    private FrameLayout rootLayout;
    private SessionFragment timerFragment;
    /**
     * The current stopwatch session. loadSession in onResume leaves it non-null before
     * applySettings uses it; it can be null earlier, which onClick checks for.
     */
    private ModStopwatchSession session;
    /**
     * Created with no looper argument while the activity is built on the main thread, so
     * tickRunnable runs on the UI thread and may touch views directly.
     */
    private Handler handler = new Handler();
    private InterstitialAd interstitialAd;
    /**
     * Set by the first onMenuOpened of this activity instance, so the spotlight check runs on one
     * menu opening only.
     */
    private boolean menuShown = false;
    /**
     * Set by onBackPressed so that the following onPause skips abandoning and saving a session
     * that has already been finished and cleared; onResume sets it back to false.
     */
    private boolean leavingActivity = false;
    /**
     * Marks that a save-or-clear step is owed after an interstitial; showPendingInterstitial
     * consumes it.
     */
    private boolean adPending = false;
    /**
     * Armed at first and again by each lap, disarmed when the reset button shows an interstitial,
     * so with canShowAd(true) a second reset without a new lap shows no ad. Kept across recreation
     * through onSaveInstanceState.
     */
    private boolean shouldDisplayInterstitial = true;
    /**
     * Becomes true on a start press; onResume uses it to decide whether an abandoned session is
     * continued rather than replaced, and canShowAd(true) requires it.
     */
    private boolean startPressed = false;

    private static final String PREF_KEY_SPOTLIGHT_SHOWN = "spotlightShown";
    private static final String PREF_NAME = "myPrefs";

    i6.c_2 spotlight;

    /**
     * Ticks as fast as the main looper allows: each run reposts itself, and only pauseSession,
     * stopTimer or discardSession remove it.
     */
    private final Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            // The first tick after a start press brings the session into the running state: a
            // paused or abandoned session continues with its time, while any other session is
            // reset and started from zero. On later ticks the session is already running and this
            // block is skipped.
            if (!session.isRunning()) {
                if (session.isPaused() || session.isAbandoned()) {
                    session.resume();
                    showRunningState();
                } else {
                    session.reset();
                    session.start();
                    showStartedState();
                }
            }

            // The fragment receives the time since getRunningSince; a session running since 10,000
            // ms and ticked at 13,250 ms shows 3,250 ms.
            updateDisplay(System.currentTimeMillis() - session.getRunningSince());
            handler.post(this);
        }
    };

    @Override
    public String getScreenName() {
        return "MainActivity";
    }

    @Override
    protected void initAds() {
        try {
            super.initAds();
            // The callback runs once the Mobile Ads SDK has finished initializing; only then are
            // the banner and the first interstitial requested.
            MobileAds.initialize(this, this::onAdsInitialized);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    /**
     * Adds the banner to mainLayout and starts the first interstitial load; later loads are
     * started by each dismissal in loadInterstitialAd.
     */
    private void onAdsInitialized(InitializationStatus initializationStatus) {
        addAdBanner(mainLayout, false);
        loadInterstitialAd();
    }

    @Override
    public void onDialogPositive(int dlgId, Bundle extras) {
        super.onDialogPositive(dlgId, extras);

        switch (dlgId) {
        // The actual saving happens in onDialogNeutral; a positive answer to either dialog only
        // replaces the session with a fresh one.
        case R.id.dialog_save_session:
        case R.id.dialog_input_session_name:
            startNewSession();
            break;

        default:
        }
    }

    @Override
    public void onDialogNegative(int dlgId, Bundle extras) {
        super.onDialogNegative(dlgId, extras);

        switch (dlgId) {
        // Declining either dialog also starts a new session, so the recorded time is not kept; the
        // stored copy was already cleared by discardSession.
        case R.id.dialog_save_session:
        case R.id.dialog_input_session_name:
            startNewSession();
            break;

        default:
        }
    }

    @Override
    public ModStopwatchSession getSession() {
        return session;
    }

    @Override
    public void onBackPressed() {
        // Must be set before discardSession and super.onBackPressed, because finishing leads to
        // onPause, which would otherwise abandon and re-save the session that discardSession has
        // just cleared from storage.
        leavingActivity = true;
        discardSession();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        setLocale(appLanguage, systemLanguage);

        switch (view.getId()) {

        case R.id.startPauseButton:
            // A null session can occur only before the first onResume has loaded one; the new
            // session is handed to the timer fragment through resetTimerFragment.
            if (session == null) {
                session = new ModStopwatchSession();
                resetTimerFragment();
            }

            // A second press while running pauses the session through pauseSession and zeroes the
            // display. It does not start a new session.
            if (session.isRunning()) {
                pauseSession();
            } else {
                // Recording the press lets onResume continue an abandoned session instead of
                // replacing it. startTimer only posts tickRunnable; the session is started or
                // resumed on the first tick.
                startPressed = true;
                startTimer();
            }

            playFeedback();
            break;

        case R.id.resetButton:

            // Feedback plays only when the button's text differs from the reset label;
            // showRunningState and showStartedState set it to the lap label, while the paused and
            // idle states set the reset label.
            if(!resetButton.getText().toString().equals(getString(R.string.label_reset))) {
                playFeedback();
            }

            if (session == null) {
                break;
            }

            // While running, this button records a lap through recordLap and re-arms the
            // interstitial for the coming stop. While not running, it ends the session.
            if (session.isRunning()) {
                recordLap();
                shouldDisplayInterstitial = true;
            } else {
                // discardSession finishes the session and clears the stored preferences, but the
                // in-memory session keeps its totals, so the check below and saveOrClearSession
                // can still read getTotalTime.
                discardSession();
                refreshTimerView();

                // With recorded time and an ad ready, the ad is shown and the save-or-clear step
                // is left to the dismissal callback; otherwise it runs now. A session with a total
                // of 0 ms skips the ad and reaches startNewSession through saveOrClearSession.
                if (session.getTotalTime() > 0 && canShowAd(true)) {
                    shouldDisplayInterstitial = false;
                    if (getInterstitialAd() != null) {
                        getInterstitialAd().show(this);
                    }
                } else
                    saveOrClearSession();
            }
            break;

        default:
            break;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied before setContentView, so the layout and title are resolved with this locale.
        setLocale(appLanguage, systemLanguage);

        setTitle(R.string.app_name);

        super.onCreate(savedInstanceState);
        Log.e("MainActivity","onCreate()");

        setContentView(R.layout.activity_main);

        analytics = FirebaseAnalytics.getInstance(this);

        Bundle bundle = new Bundle();
        bundle.putString("main_page", "yes");
        analytics.logEvent("MainScreen", bundle);

        checkForUpdates();

        // Restored here as well as in onRestoreInstanceState; both read the same two keys, and a
        // missing key reads as false.
        if (savedInstanceState != null) {
            restoreFlags(savedInstanceState);
        }

        initConsent();

        mainLayout = findViewById(R.id.lMain);
        rootLayout = findViewById(R.id.root);

        // commit() runs the transaction asynchronously, so the fragment cannot be looked up yet;
        // the field is left null and each helper below looks it up on first use.
        getSupportFragmentManager().beginTransaction().replace(R.id.frTimer, new SessionFragment()).commit();
        timerFragment = null;

        startPauseButton = findViewById(R.id.startPauseButton);
        startPauseButton.setOnClickListener(this);
        resetButton = findViewById(R.id.resetButton);
        resetButton.setOnClickListener(this);

        setupIab();

        if (isSpotlightNeeded()) {
            // Posted one second later, so the window exists before the synthetic menu key opens
            // the options menu.
            new Handler().postDelayed(this::simulateMenuPress, 1000);
        }

        setLocale(systemLanguage, appLanguage);
    }

    private boolean isSpotlightNeeded() {
        SharedPreferences prefs = getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        // The spotlight tooltip is currently disabled
        return false;
    }

    /**
     * apply() stores the flag in memory at once and writes it to disk in the background.
     */
    private void markSpotlightShown() {
        getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(PREF_KEY_SPOTLIGHT_SHOWN, true)
                .apply();
    }

    /**
     * Opens the options menu by feeding a menu key press and release through an input connection
     * bound to the decor view, which in turn reaches onMenuOpened.
     */
    private void simulateMenuPress() {
        View rootView = getWindow().getDecorView().getRootView();
        BaseInputConnection inputConnection = new BaseInputConnection(rootView, true);
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        KeyEvent event2 = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU);
        inputConnection.sendKeyEvent(event);
        inputConnection.sendKeyEvent(event2);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);

        MenuItem menuItem = menu.findItem(R.id.remove_ads);

        // The span covers the whole title, from index 0 to its length, so the entire remove-ads
        // entry is drawn in the fixed color.
        SpannableString spannableString = new SpannableString(menuItem.getTitle().toString());
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#FFD700")), 0, spannableString.length(), 0); // Apply the color
        menuItem.setTitle(spannableString);

        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are remapped only while the preference reads enabled; returning true
        // consumes the key so the system volume does not change, and any other key falls through
        // to the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (new DebugFlags(this).isVolumeButtonsEnabled()) {
                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    resetButton.performClick();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                    startPauseButton.performClick();
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // Only the first menu opening of this activity instance gets here; later openings go
        // straight to the default handling.
        if (!menuShown) {
            if (isSpotlightNeeded()) {
                showSpotlightTooltip();
                markSpotlightShown(); // Ensure tooltip is only shown once
            }
            menuShown = true;
        }
        return super.onMenuOpened(featureId, menu);
    }

    private void showSpotlightTooltip() {
        // Ensure the root view is accessible
        if (rootLayout != null) {
            // Get the location of the root layout on the screen
            int[] location = new int[2];
            rootLayout.getLocationOnScreen(location);

            // Anchor near the top-right corner of the root layout
            int x = location[0] + rootLayout.getWidth() - dpToPx(30);
            int y = location[1]+ dpToPx(-20);

            // Inflate tooltip layout
            View tooltipView = getLayoutInflater().inflate(R.layout.tooltip_layout, rootLayout, false);
            TextView tooltipText = tooltipView.findViewById(R.id.tooltip);
            tooltipText.setText(R.string.new_features_available_now);

            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
            );

            // Measure the tooltip view to get its dimensions
            tooltipView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            // Worked example at density 3 with the root at screen (0,0) and 1080 px wide: the
            // anchor is x = 1080 - 90 = 990 and y = -60; a 400 px wide tooltip gets newX = 990 -
            // 400 - 200 = 390 and newY = -60 + 30 = -30, which the check below clamps to 0. The
            // 200 is in pixels, not dp.
            int tooltipWidth = tooltipView.getMeasuredWidth();
            int tooltipHeight = tooltipView.getMeasuredHeight();

            // Place the tooltip to the left of and slightly below the anchor
            int newX = x - tooltipWidth - 200;
            int newY = y + dpToPx(10);

            // Ensure the tooltip is within the root layout bounds
            if (newX < 0) {
                newX = 0; // Keep tooltip from going off the left edge
            } else if (newX + tooltipWidth > rootLayout.getWidth()) {
                newX = rootLayout.getWidth() - tooltipWidth; // Keep tooltip from going off the right edge
            }

            if (newY < 0) {
                newY = 0; // Keep tooltip from going off the top edge
            } else if (newY + tooltipHeight > rootLayout.getHeight()) {
                newY = rootLayout.getHeight() - tooltipHeight; // Keep tooltip from going off the bottom edge
            }

            // Set the adjusted position
            tooltipView.setX(newX);
            tooltipView.setY(newY);

            // Create the Spotlight configuration
            i6.e_2 config = new i6.e_2.a_2()
                    .b(new PointF(x, y))
                    .e(new k6.a_2(dpToPx(30)))
                    .d(tooltipView)
                    .c(new i6.b_2() {
                        @Override
                        public void a() {
                        }

                        @Override
                        public void b() {
                        }
                    }) // Empty spotlight target listener
                    .a();

            // Display spotlight with the tooltip
            spotlight = new i6.c_2.a_2(MainActivity.this)
                    .d(config)
                    .b(Color.parseColor("#80000000")) // 50% transparent black overlay
                    .c(1000L)
                    .a();
            spotlight.l();

            // Dismiss the spotlight when the tooltip is clicked
            tooltipView.setOnClickListener(view -> spotlight.i());
        } else {
            Log.e("SpotlightDebug", "Root view not found! Check your layout.");
        }
    }


    /**
     * Rounds to the nearest pixel; 30 dp at density 2.75 is 82.5 and becomes 83, and -20 dp at
     * density 2 becomes -40.
     */
    private int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.shareapp:
            shareSession();
            break;

        case R.id.rippletapp:
            openDeveloperStore();
            break;

        case R.id.saved_sessions:
            startActivity(new Intent(this, ActivitySavedSessions.class));
            break;

        case R.id.preferences:
            startActivity(new Intent(this, ActivityPreferences.class));
            // The spotlight field is set only once showSpotlightTooltip has run, so the null check
            // covers the cases where no tooltip was built.
            if(spotlight != null)
            spotlight.i();
            break;

        case R.id.remove_ads:
            launchRemoveAdsPurchase();
            break;

        case R.id.rotate:
            toggleOrientation();
            break;

        default:

            return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    protected void onPause() {
        // On an ordinary pause the tick is removed, the session is marked abandoned and then saved
        // synchronously, so onResume finds it abandoned and either continues it or starts over.
        if (!leavingActivity) {
            stopTimer();
            saveSession();
        }
        // Dropped so that the next use looks the fragment up again from the fragment manager.
        timerFragment = null;
        super.onPause();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        // With delay true, an owed save-or-clear step runs 500 ms after the activity is fully
        // resumed.
        showPendingInterstitial(true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        restoreFlags(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // loadSession replaces the in-memory session with the stored one whenever one exists, so
        // the abandoned state written by onPause is what is checked here.
        loadSession();

        if (session != null) {
            // An abandoned session continues if start was pressed in this activity state;
            // otherwise it is replaced and a fresh one is stored. A session in any other state is
            // left as it is.
            if (session.isAbandoned()) {
                if (startPressed) {
                    startTimer();
                } else {
                    startNewSession();
                }
            }
        }

        leavingActivity = false;
        // Runs on every resume, so changes made in ActivityPreferences apply on return; session is
        // non-null here because loadSession always leaves one.
        applySettings();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in restoreFlags.
        outState.putBoolean("SHOULD_DISPLAY_INTERSTITIAL_AD_FOR_SESSION", shouldDisplayInterstitial);
        outState.putBoolean("START_PRESSED", startPressed);
    }

    /**
     * Reads the sound and vibration preferences anew on each call, so both take effect without a
     * restart.
     */
    public void playFeedback() {
        DebugFlags appState = new DebugFlags(this);
        if (appState.isSoundEnabled()) {
            try {
                // Play the sound
                MediaPlayer mediaPlayer = MediaPlayer.create(this, R.raw.beep);
                mediaPlayer.setOnCompletionListener(MediaPlayer::release);
                mediaPlayer.start();
            } catch (Exception e) {
                Log.e("MainActivity", "Error playing sound: ", e);
            }
        }

        // Trigger vibration if enabled in app preferences
        if (appState.isVibrationEnabled()) {
            // Check and request the notification permission if needed
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // While POST_NOTIFICATIONS is not granted, a request is made only when no rationale
                // is due; vibration does not wait for it. 10002 keeps this request apart from the
                // purchase request code 10001.
                if (!this.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    this.requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 10002);
                }
            }
            // Obtain the appropriate Vibrator instance based on the Android version
            Vibrator vibrator;
            // API 31 and later get the vibrator through VibratorManager; older versions use
            // VIBRATOR_SERVICE directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                VibratorManager vibratorManager = (VibratorManager) this.getSystemService(VIBRATOR_MANAGER_SERVICE);
                vibrator = vibratorManager.getDefaultVibrator();
            } else {
                vibrator = (Vibrator) this.getSystemService(VIBRATOR_SERVICE);
            }

            // Proceed with vibration if supported by the device
            if (vibrator.hasVibrator()) {
                // Create a simple vibration for the short beep
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // A 100 ms pulse at the default strength; before API 26 the millisecond
                    // overload gives the same length.
                    vibrator.vibrate(VibrationEffect.createOneShot(100, VibrationEffect.DEFAULT_AMPLITUDE));
                } else {
                    vibrator.vibrate(100);
                }
            }

            // Predefined haptic feedback for API level 29+
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and later, cancel stops the 100 ms pulse that was just started, so the
                // predefined click is what is felt.
                VibrationEffect haptic = VibrationEffect.createPredefined(VibrationEffect.EFFECT_CLICK);

                vibrator.cancel();  // This will cancel any ongoing vibration effects
                vibrator.vibrate(haptic);
            }
            // The key-tap haptic is played through the reset button whichever button caused the
            // feedback; enabling it first keeps the view from ignoring the request.
            resetButton.setHapticFeedbackEnabled(true);
            resetButton.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
        }

    }

    @Override
    public void onDialogNeutral(int dlgId, Bundle extras) {
        super.onDialogNeutral(dlgId, extras);

        switch (dlgId) {
        case R.id.dialog_save_session: {
            // Only the returned file's name is used here, as the suggested text in the name
            // dialog; a null file shows an error and no dialog, and the session stays as it is.
            File file = StopwatchUtils.createSessionFile(this, DebugFlags.getSessionDirectory(this), null, "", false);
            if (file == null) {
                Toast.makeText(MainActivity.this, getText(R.string.err_create_playlist_file), Toast.LENGTH_SHORT).show();
                break;
            }

            // The session travels inside the dialog's params bundle; it comes back in the extras
            // under EXTRA_PARAMS when the name dialog answers and is rebuilt from there below.
            Bundle bundle = new Bundle();
            session.saveToBundle(bundle);
            InputBuilder builder = new InputBuilder(this);
            builder.setTitle(R.string.dlg_title_session_name);
            builder.setLabel(R.string.label_session_name);
            builder.setDefaultText(file.getName());
            builder.setReturnHint(true);
            builder.setParams(bundle);
            builder.setDialogId(R.id.dialog_input_session_name);
            builder.build();
            break;
        }
        case R.id.dialog_input_session_name: {
            if (extras != null) {
                if (extras.containsKey("EXTRA_PARAMS")) {
                    Bundle param = extras.getBundle("EXTRA_PARAMS");
                    // This local session, rebuilt from the bundle, shadows the field; the field is
                    // replaced only by the startNewSession call afterwards.
                    ModStopwatchSession session = ModStopwatchSession.fromBundle(param);
                    session.setName(extras.getString("EXTRA_RESULT"));
                    // The second call passes the chosen name and true; the resulting file's URI is
                    // stored on the session before StopwatchUtils.saveSession writes it.
                    File file = StopwatchUtils.createSessionFile(MainActivity.this, DebugFlags.getSessionDirectory(this), session.getName(), "", true);
                    if (file == null) {
                        Toast.makeText(MainActivity.this, getText(R.string.err_create_playlist_file), Toast.LENGTH_SHORT).show();
                        break;
                    }
                    Uri uri = Uri.fromFile(file);
                    session.setSessionUri(uri.toString());

                    StopwatchUtils.saveSession(session);
                    Toast.makeText(MainActivity.this, R.string.toast_session_saved, Toast.LENGTH_SHORT).show();
                }
            }
            // A new session starts unless the named file could not be created; then the session
            // stays, to be saved again on the next reset.
            startNewSession();
            break;
        }
        default:
        }
    }

    private void openDeveloperStore() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ripplet.app"));
        startActivity(intent);
    }

    private void shareSession() {
        StringBuilder sb = new StringBuilder();

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");

        ModStopwatchSession session = getSession();

        // A null or empty session shares only the store link. For a session with two stored laps,
        // the list shows the running lap as lap 3 with getElapsedTime, then lap 2 and lap 1,
        // newest first.
        if (session != null && session.getTotalTime() > 0) {
            sb.append(getString(R.string.share_total_time, StopwatchUtils.formatTime(session.getTotalTime(), null)));
            sb.append("\n");

            if (session.getLaps() != null && session.getLaps().size() > 0) {
                sb.append(getString(R.string.share_laps_header));
                sb.append("\n");

                long timeElapsed = session.getElapsedTime();
                sb.append(getString(R.string.share_lap,
                                    getString(R.string.label_lap), session.getLaps().size() + 1, StopwatchUtils.formatTime(timeElapsed, null)));
                sb.append("\n");

                // Walks the stored laps backwards so the newest is on top, numbering each by its
                // index plus one.
                for (int i = session.getLaps().size() - 1; i >= 0; i--) {
                    long lap = session.getLaps().get(i).getTotalTime();

                    sb.append(getString(R.string.share_lap, getString(R.string.label_lap), i + 1, StopwatchUtils.formatTime(lap, null)));
                    sb.append("\n");
                }
            }

            sb.append("\n");
        }

        // Appended in every case, after a blank line when session data comes before it.
        sb.append("https://play.google.com/store/apps/details?id=com.bravovex.stopwatch");

        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Stopwatch App");
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());

        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Pushes the stored colors and the keep-screen-on flag to the layout and session, then lets
     * the fragment re-read its preferences; callers must have a non-null session.
     */
    private void applySettings() {
        DebugFlags appState = new DebugFlags(this);
        mainLayout.setBackgroundColor(appState.getBackgroundColor());
        mainLayout.setKeepScreenOn(appState.isKeepScreenOn());

        session.setBackgroundColor(appState.getBackgroundColor());
        session.setTextColor(appState.getTextColor());

        if (timerFragment == null) {
            timerFragment = (SessionFragment) getSupportFragmentManager().findFragmentById(R.id.frTimer);
        }
        if (timerFragment != null) {
            timerFragment.applyPreferences();
        }

        // The volume-key hint is shown, as the same toast queued twice, until it is recorded as
        // shown and saved.
        if (appState.isVolumeButtonsEnabled() && !appState.isVolumeHintShown()) {
            int cnt = 2;
            while (cnt-- > 0) {
                Toast.makeText(MainActivity.this, R.string.toast_volume_buttons_info, Toast.LENGTH_SHORT).show();
            }
            appState.setVolumeHintShown(true);
            appState.save(this);
        }
    }

    /**
     * Sets the process default locale and updates the activity's resources so later getString
     * calls use it.
     */
    private void setLocale(String lang, String country) {
        Locale locale = new Locale(lang, country);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
    }

    /**
     * Stored JSON wins over any session already in memory; with no stored JSON an existing session
     * is kept. Loading or creating a session reloads the fragment, keeping the in-memory one does
     * not.
     */
    private void loadSession() {
        SharedPreferences prefs = getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);

        boolean invalidate = false;
        String savedSession = prefs.getString("ModStopwatchSession", null);
        if (savedSession != null) {
            session = (ModStopwatchSession) JsonEntity.fromJson(savedSession, ModStopwatchSession.class);
            invalidate = true;
        }
        if (session == null) {
            session = new ModStopwatchSession();
            invalidate = true;
        }
        if (invalidate) {
            resetTimerFragment();
        }
    }

    private void resetTimerFragment() {
        if (timerFragment == null) {
            timerFragment = (SessionFragment) getSupportFragmentManager().findFragmentById(R.id.frTimer);
        }
        if (timerFragment != null) {
            timerFragment.reloadSession();
        }
    }

    /**
     * Paused: the start button offers resume and the other button resets.
     */
    private void showPausedState() {
        startPauseButton.setText(getString(R.string.label_resume));
        resetButton.setText(getString(R.string.label_reset));

        setLocale(appLanguage, systemLanguage);
    }

    private void showRunningState() {
        startPauseButton.setText(getString(R.string.label_stop));
        resetButton.setText(getString(R.string.label_lap));

        setLocale(appLanguage, systemLanguage);

    }

    /**
     * Same labels as showRunningState; tickRunnable uses this one for a fresh start and the other
     * for a resume.
     */
    private void showStartedState() {
        startPauseButton.setText(getString(R.string.label_stop));
        resetButton.setText(getString(R.string.label_lap));
        setLocale(appLanguage, systemLanguage);

    }

    private void showIdleState() {
        startPauseButton.setText(getString(R.string.label_start));
        resetButton.setText(getString(R.string.label_reset));


        setLocale(appLanguage, systemLanguage);
    }

    /**
     * The tick is removed after pausing, and the display is set to 0 ms rather than to the paused
     * time.
     */
    private void pauseSession() {
        session.pause();
        handler.removeCallbacks(tickRunnable);
        updateDisplay(0L);
        showPausedState();
    }

    private void recordLap() {
        // Leaves the session running.
        session.addLap();
        refreshTimerView();
    }

    /**
     * Only queues tickRunnable; the session state changes on its first run.
     */
    private void startTimer() {
        handler.post(tickRunnable);
    }

    /**
     * Unlike pauseSession, this marks the session abandoned, the state onResume looks for; a null
     * session is skipped since onPause can run before one was loaded.
     */
    private void stopTimer() {
        if (session != null) {
            handler.removeCallbacks(tickRunnable);
            session.abandon();
            updateDisplay(0L);
        }
    }

    /**
     * Needs a non-null session; it clears all stored session data, so afterwards only the
     * in-memory session holds the recorded time.
     */
    private void discardSession() {
        handler.removeCallbacks(tickRunnable);
        session.finish();
        updateDisplay(0L);
        showIdleState();
        clearPersistedSession();
    }

    /**
     * Any requested orientation other than portrait, including the unspecified default, switches
     * to portrait; so the first press after launch requests portrait and the next one landscape.
     */
    private void toggleOrientation() {
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * Like the other fragment helpers, looks the fragment up lazily and does nothing while it is
     * not attached yet, such as before onCreate's asynchronous commit has run.
     */
    private void updateDisplay(long time) {
        if (timerFragment == null) {
            timerFragment = (SessionFragment) getSupportFragmentManager().findFragmentById(R.id.frTimer);
        }
        if (timerFragment != null) {
            timerFragment.updateTime(time);
        }
    }

    private void refreshTimerView() {
        if (timerFragment == null) {
            timerFragment = (SessionFragment) getSupportFragmentManager().findFragmentById(R.id.frTimer);
        }
        if (timerFragment != null) {
            timerFragment.refresh();
        }
    }

    /**
     * commit() writes synchronously, so the session is on disk by the time onPause returns.
     */
    private void saveSession() {
        if (session == null) {
            clearPersistedSession();
        } else {
            SharedPreferences prefs = getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("ModStopwatchSession", session.toJson());
            editor.commit();
        }
    }

    /**
     * With asking enabled and recorded time, the answer comes back through onDialogPositive,
     * onDialogNegative or onDialogNeutral under dialog_save_session.
     */
    private void saveOrClearSession() {
        DebugFlags appState = new DebugFlags(this);

        if (appState.isAskBeforeSaving() && session.getTotalTime() > 0) {
            showQuestionDialog(getString(R.string.dlg_message_save_session),
                           R.id.dialog_save_session);
        } else {
            startNewSession();
        }
    }

    /**
     * Order matters: stored data is cleared, a new session is made and styled, the display is
     * zeroed, and the empty session is stored so the next onResume loads it instead of the old
     * one.
     */
    private void startNewSession() {
        clearPersistedSession();
        session = new ModStopwatchSession();
        applySettings();
        if (timerFragment == null) {
            timerFragment = (SessionFragment) getSupportFragmentManager().findFragmentById(R.id.frTimer);
        }
        if (timerFragment != null) {
            timerFragment.setTime(0, 0, 0, 0);
            timerFragment.refresh();
        }
        saveSession();
    }

    /**
     * Clears the whole preferences file, not only the session key.
     */
    private void clearPersistedSession() {
        SharedPreferences appSettings = getSharedPreferences(sessionPrefsName, Context.MODE_PRIVATE);
        appSettings.edit().clear().commit();
    }

    /**
     * adsRemoved comes from the base activity; an attempt after a completed purchase reports an
     * error instead of launching.
     */
    private void launchRemoveAdsPurchase() {
        StopwatchLog.debug("MainActivity", "Pay to remove ads.");

        if (adsRemoved) {
            reportError(getString(R.string.iab_already_payed_for_removing_ads));

            return;
        }

        // Called with true before the launch; each failure path below calls it with false.
        onMainUiEnabled(true);

        StopwatchLog.debug("MainActivity", "Launching purchase flow for ads removal.");

        // setupIab is tried again when there is no helper, and the launch is skipped if there is
        // still none.
        if (getIabHelper() == null)
            setupIab();

        try {
            if (getIabHelper() != null) {
                getIabHelper().launchPurchaseFlow(
                        this,
                        "remove_ads",
                        10001,     // request code
                        purchaseListener,
                        ""         // extra data
                );
            }
        } catch (IabHelper.AsyncInProgressException e) {
            reportError(getString(R.string.iab_purchase_flow_async_in_progress));
            onMainUiEnabled(false);
        }
    }

    // Receives the result of the purchase flow started in launchRemoveAdsPurchase.
    IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            StopwatchLog.debug("MainActivity", "Purchase finished: " + result + ", purchase: " + purchase);

            // A null helper means billing is no longer available, so the result is dropped.
            if (getIabHelper() == null)
                return;

            if (result.isFailure()) {
                onMainUiEnabled(false);
                return;
            }

            if (!verifyPurchase(purchase)) {
                reportError(getString(R.string.iab_purchase_error_authenticity));
                onMainUiEnabled(false);
                return;
            }

            StopwatchLog.debug("MainActivity", "Purchase successful.");

            // Only the remove-ads product sets adsRemoved, which canShowAd and
            // launchRemoveAdsPurchase both check.
            if (purchase.getSku().equals("remove_ads")) {
                Log.d("MainActivity", "Purchase is 'Remove Ads'.");
                adsRemoved = true;
                updateAdVisibility();
            }
        }
    };

    private void loadInterstitialAd() {
        AdRequest adRequest = StopwatchUtils.createAdRequest();

        InterstitialAd.load(this, getString(R.string.admob_interstitial), adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {

                        super.onAdLoaded(interstitialAd);
                        MainActivity.this.interstitialAd = interstitialAd;

                        MainActivity.this.interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                super.onAdDismissedFullScreenContent();

                                // Each dismissal flips adPending, and showPendingInterstitial
                                // clears it again, so the deferred save-or-clear step skipped
                                // when the reset button showed the ad runs on every dismissal
                                // while start has been pressed.
                                if (startPressed) {
                                    if (adPending) {
                                        adPending = false;
                                    } else {
                                        adPending = true;
                                    }
                                    showPendingInterstitial(false);
                                }

                                // Cleared and reloaded on every dismissal, so each loaded ad is
                                // shown at most once and getInterstitialAd returns null until the
                                // next load completes.
                                MainActivity.this.interstitialAd = null;
                                loadInterstitialAd(); // reload ad for next time
                            }
                        });

                        Log.d("MainActivity", "Interstitial ad loaded");
                    }

                    // A failed load leaves the field as it was and starts no retry here.
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                    }
                });
    }

    private InterstitialAd getInterstitialAd() {
        return interstitialAd;
    }

    /**
     * Runs the owed step once: the flag is cleared before the call, so another call before
     * adPending is set again does nothing. With delay, saveOrClearSession runs 500 ms later on the
     * main looper.
     */
    private void showPendingInterstitial(boolean delay) {
        if (!adPending) {
            return;
        }

        adPending = false;

        if (delay) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveOrClearSession();
                }
            }, 500);
        } else {
            saveOrClearSession();
        }
    }

    /**
     * With ads not removed and an ad loaded, canShowAd(false) is true, while canShowAd(true) also
     * needs startPressed and an armed shouldDisplayInterstitial.
     */
    private boolean canShowAd(boolean needFlagCheck) {
        return (!adsRemoved &&
                (startPressed || !needFlagCheck) &&
                (shouldDisplayInterstitial || !needFlagCheck) &&
                getInterstitialAd() != null);
    }

    private void restoreFlags(Bundle savedInstanceState) {
        shouldDisplayInterstitial = savedInstanceState.getBoolean("SHOULD_DISPLAY_INTERSTITIAL_AD_FOR_SESSION");
        startPressed = savedInstanceState.getBoolean("START_PRESSED");
    }

    /**
     * The check is asynchronous; its result arrives in startUpdateFlow or logUpdateFailure.
     */
    private void checkForUpdates() {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(this);

        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(
                result -> startUpdateFlow(appUpdateManager, result))
                .addOnFailureListener(MainActivity::logUpdateFailure);
    }

    private void startUpdateFlow(AppUpdateManager appUpdateManager, AppUpdateInfo result) {
        // A flexible update is preferred; otherwise an immediate one is requested, both with
        // request code 100.
        if (result.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            if (result.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.FLEXIBLE, this, 100);
                } catch (IntentSender.SendIntentException e) {
                    Log.e("MainActivity", "Error starting flexible update: " + e);
                }
            } else {
                try {
                    appUpdateManager.startUpdateFlowForResult(result, AppUpdateType.IMMEDIATE, this, 100);
                } catch (IntentSender.SendIntentException e) {
                    Log.e("MainActivity", "Error starting immediate update: " + e);
                }
            }
        }
    }

    private static void logUpdateFailure(Exception e) {
        Log.e("MainActivity", "Update check failed: ", e);
    }

}
