/*
 * Drives MainActivity through Robolectric on a controlled clock. launch() builds and resumes it,
 * tick() moves the shadow clock and runs exactly one main-looper task so the self-reposting
 * display update runs once, and configure() writes DebugFlags to storage before the activity is
 * launched or resumed. The tests cover start, stop and resume totals, laps, saving on reset
 * through the yes/no and name dialogs, storing the session in preferences on pause, sharing,
 * volume keys, beep and vibration, colour settings, menu actions, the ad-removal purchase path and
 * the banner. Each launch() replaces controller and activity, and tearDown() clears the media
 * player listener that one test installs.
 */
package com.bravovex.stopwatch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.bravovex.stopwatch.R;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import settings.DebugFlags;
import stopwatch.util.StopwatchUtils;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so tests can pause and resume the same instance.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @After
    public void tearDown() {
        // The create listener is set through a static method, so it is cleared here to keep the
        // list of one test from collecting players created in the next.
        ShadowMediaPlayer.setCreateListener(null);
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    private static void idle() {
        // Runs every due main-looper task; only used while the stopwatch is stopped, because the
        // running display tick keeps reposting itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs one pass of the display tick; idle() would never return while it reposts itself. */
    private static void tick(long advanceMillis) {
        // The clock moves first, so the one task run next sees the new time.
        ShadowSystemClock.advanceBy(Duration.ofMillis(advanceMillis));
        shadowOf(Looper.getMainLooper()).runOneTask();
    }

    private static void configure(java.util.function.Consumer<DebugFlags> change) {
        Context context = RuntimeEnvironment.getApplication();
        // A DebugFlags built from the context is changed and saved, so the activity picks up the
        // change the next time it is launched or resumed.
        DebugFlags flags = new DebugFlags(context);
        change.accept(flags);
        flags.save(context);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    private void clickDialogButton(String tag, int buttonId) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getDialog().findViewById(buttonId).performClick();
        // Idling after the click lets the dialog close and any follow-up dialog appear before the
        // next lookup by tag.
        idle();
    }

    /** Start, run for the given time, Stop: a paused session with that total. */
    private void runFor(long millis) {
        click(R.id.startPauseButton);
        // tick(0) runs the first display pass at the start time and tick(millis) the next one
        // after the clock has moved, so Stop leaves a paused session whose total is millis, e.g.
        // runFor(2000) gives 2000.
        tick(0);
        tick(millis);
        click(R.id.startPauseButton);
    }

    @Test
    public void startStopResumeKeepsTheTotal() {
        launch();
        assertEquals("0:00.00", text(R.id.tvTime));

        click(R.id.startPauseButton);
        tick(0);
        tick(1500);
        // 1500 ms shows as 0:01.50; while running the second button reads Lap.
        assertEquals("0:01.50", text(R.id.tvTime));
        assertEquals("Stop", text(R.id.startPauseButton));
        assertEquals("Lap", text(R.id.resetButton));

        click(R.id.startPauseButton);
        // After Stop the display shows 0:00.00 even though the session still holds 1500 ms, and
        // the buttons offer Resume and Reset.
        assertEquals("0:00.00", text(R.id.tvTime));
        assertEquals("Resume", text(R.id.startPauseButton));
        assertEquals("Reset", text(R.id.resetButton));

        click(R.id.startPauseButton);
        tick(0);
        tick(1000);
        assertEquals("Stop", text(R.id.startPauseButton));
        click(R.id.startPauseButton);
        // The second run adds to the first: 1500 + 1000 = 2500.
        assertEquals(2500, activity.getSession().getTotalTime());
    }

    @Test
    public void lapIsListed() {
        launch();
        click(R.id.startPauseButton);
        tick(0);
        tick(1000);
        // Lap while running records a lap of 1000 ms and leaves the stopwatch running, so the
        // first button still reads Stop.
        click(R.id.resetButton);
        assertEquals("Lap 1: 0:01.00", text(R.id.tvLaps).trim());
        assertEquals("Stop", text(R.id.startPauseButton));
    }

    @Test
    public void resetAsksThenSavesUnderTheHintName() throws Exception {
        launch();
        runFor(2000);
        // Reset on a paused session clears the display and button labels straight away; idling
        // shows the save question.
        click(R.id.resetButton);
        idle();
        assertEquals("0:00.00", text(R.id.tvTime));
        assertEquals("Start", text(R.id.startPauseButton));
        assertEquals("Reset", text(R.id.resetButton));

        // a name that cannot be a file: an error, and the session stays to be saved again
        clickDialogButton("DialogYesNo_" + R.id.dialog_save_session, R.id.btnPositive);
        DialogFragment badName = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DialogInput_" + R.id.dialog_input_session_name);
        ((TextView) badName.getDialog().findViewById(R.id.etDialogInput)).setText("10/12 run");
        clickDialogButton("DialogInput_" + R.id.dialog_input_session_name, R.id.btnOk);
        assertEquals("Could not create the session file.", ShadowToast.getTextOfLatestToast());
        assertEquals(2000, activity.getSession().getTotalTime());
        click(R.id.resetButton);
        idle();

        clickDialogButton("DialogYesNo_" + R.id.dialog_save_session, R.id.btnPositive);
        DialogFragment nameDialog = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("DialogInput_" + R.id.dialog_input_session_name);
        TextView field = nameDialog.getDialog().findViewById(R.id.etDialogInput);
        // With the field left empty, Ok saves under this hint name.
        assertEquals("Session 1", field.getHint().toString());
        clickDialogButton("DialogInput_" + R.id.dialog_input_session_name, R.id.btnOk);

        File saved = new File(DebugFlags.getSessionDirectory(activity), "Session 1");
        String json = StopwatchUtils.readStream(new java.io.FileInputStream(saved));
        // The JSON is passed as the assertion message so a failure prints it.
        assertTrue(json, json.contains("\"name\":\"Session 1\"") && json.contains("\"total_time\":2000"));
        assertEquals("Session saved", ShadowToast.getTextOfLatestToast());
        // Only one file exists, so the failed name created none.
        assertEquals(1, DebugFlags.getSessionDirectory(activity).list().length);
        assertEquals(0, activity.getSession().getTotalTime());
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void noOrCancelSavesNothingAndAskingOffAsksNothing() {
        launch();
        runFor(1000);
        click(R.id.resetButton);
        idle();
        // No discards the session: the total is 0 and nothing is saved.
        clickDialogButton("DialogYesNo_" + R.id.dialog_save_session, R.id.btnNegative);
        assertEquals(0, activity.getSession().getTotalTime());

        runFor(1000);
        click(R.id.resetButton);
        idle();
        clickDialogButton("DialogYesNo_" + R.id.dialog_save_session, R.id.btnPositive);
        // Cancel on the name dialog also discards the session and leaves the session directory
        // empty.
        clickDialogButton("DialogInput_" + R.id.dialog_input_session_name, R.id.btnCancel);
        assertEquals(0, DebugFlags.getSessionDirectory(activity).list().length);
        assertEquals(0, activity.getSession().getTotalTime());

        // With asking turned off, Reset shows no save question and still clears the session.
        configure(flags -> flags.setAskBeforeSaving(false));
        runFor(1000);
        click(R.id.resetButton);
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DialogYesNo_" + R.id.dialog_save_session));
        assertEquals(0, activity.getSession().getTotalTime());
    }

    @Test
    public void leavingStoresTheSessionAndComingBackRunsAgain() {
        launch();
        click(R.id.startPauseButton);
        tick(0);
        tick(1000);
        // Pausing the activity while running stores the session as JSON in the "StopWatchState"
        // preferences under "ModStopwatchSession", with its status and the 1000 ms total.
        controller.pause();
        String stored = activity.getSharedPreferences("StopWatchState", Context.MODE_PRIVATE)
                .getString("ModStopwatchSession", null);
        assertTrue(stored, stored.contains("\"status\":3") && stored.contains("\"total_time\":1000"));

        controller.resume();
        // After resume the stored session is still running; tick(0) runs the display pass so the
        // button label is refreshed.
        tick(0);
        assertTrue(activity.getSession().isRunning());
        assertEquals("Stop", text(R.id.startPauseButton));
        controller.pause();

        // a new instance, where Start was not pressed, starts with an empty session
        launch();
        assertFalse(activity.getSession().isRunning());
        assertEquals(0, activity.getSession().getTotalTime());
        assertEquals("Start", text(R.id.startPauseButton));
    }

    @Test
    public void shareListsTotalAndLapsNewestFirst() {
        launch();
        click(R.id.startPauseButton);
        tick(0);
        tick(1000);
        // Lap at 1000 ms; the next 500 ms belong to the running second lap until Stop.
        click(R.id.resetButton);
        tick(500);
        click(R.id.startPauseButton);
        shadowOf(activity).clickMenuItem(R.id.shareapp);

        // The share goes through a chooser, whose EXTRA_INTENT holds the actual send intent with
        // the text.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // the running lap is what the total holds beyond the recorded 1 s lap
        long total = activity.getSession().getTotalTime();
        // The total includes at least the 1000 ms lap and the 500 ms after it; the expected text
        // is built from the actual total, with the laps newest first and the store link after a
        // blank line.
        assertTrue(total >= 1500);
        assertEquals("Total time: " + StopwatchUtils.formatTime(total, null) + "\nLaps:\n"
                        + "Lap 2: " + StopwatchUtils.formatTime(total - 1000, null) + "\nLap 1: 0:01.00\n\n"
                        + "https://play.google.com/store/apps/details?id=com.bravovex.stopwatch",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void volumeKeysActOnlyWhenEnabledAndHintShowsOnce() {
        launch();
        // While volume keys are disabled, onKeyDown returns false so the key is not consumed, and
        // the stopwatch does not start.
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals("Start", text(R.id.startPauseButton));
        controller.pause();

        // The flag is written while the activity is paused, so the resume that follows applies it
        // and shows the hint toast.
        configure(flags -> flags.setVolumeButtonsEnabled(true));
        controller.resume();
        assertEquals("Volume up starts and stops, volume down takes a lap or resets.", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();

        // Once enabled, volume up is consumed and starts the stopwatch; volume down 700 ms later
        // takes a lap.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        tick(0);
        tick(700);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(1, activity.getSession().getLaps().size());

        controller.pause();
        controller.resume();
        // Another pause and resume shows no new toast, so the hint appears only once.
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void feedbackBeepsVibratesAndAsksForThePermission() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source is reported as 150 ms long with no preparation delay, so a shadow
        // player can be started at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        // Each created player's shadow is recorded so the first one can be checked after Start.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        configure(flags -> flags.setVibrationEnabled(true));
        launch();

        click(R.id.startPauseButton);
        // The Start click creates a player for the beep sound and starts it.
        assertEquals(R.raw.beep, players.get(0).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // vibration does not wait for the notification permission, which is asked for
        assertTrue(shadowOf(activity.getSystemService(Vibrator.class)).isVibrating());
        // The notification permission is the one requested last.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void settingsAreAppliedOnResume() {
        // Background colour, text colour and keep-screen-on are stored before launch; the
        // background goes on lMain and the text colour on both tvTime and tvLaps.
        configure(flags -> {
            flags.setBackgroundColor(0xFF102030);
            flags.setTextColor(0xFFFFEE00);
            flags.setKeepScreenOn(true);
        });
        launch();
        View main = activity.findViewById(R.id.lMain);
        assertEquals(0xFF102030, ((ColorDrawable) main.getBackground()).getColor());
        assertTrue(main.getKeepScreenOn());
        assertEquals(0xFFFFEE00, ((TextView) activity.findViewById(R.id.tvTime)).getCurrentTextColor());
        assertEquals(0xFFFFEE00, ((TextView) activity.findViewById(R.id.tvLaps)).getCurrentTextColor());
    }

    @Test
    public void menuOpensScreensStoreAndRotates() {
        launch();
        shadowOf(activity).clickMenuItem(R.id.saved_sessions);
        assertEquals(ActivitySavedSessions.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.preferences);
        assertEquals(ActivityPreferences.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The menu item opens a store page for another app by its package, carried as intent data.
        shadowOf(activity).clickMenuItem(R.id.rippletapp);
        assertEquals("https://play.google.com/store/apps/details?id=com.ripplet.app",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // Rotate toggles the requested orientation: the first press gives portrait, the second
        // landscape.
        shadowOf(activity).clickMenuItem(R.id.rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        shadowOf(activity).clickMenuItem(R.id.rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void removeAdsIsAnsweredUnpaidAndAdsStay() {
        // setLoggable makes Log.isLoggable report true at DEBUG for this tag, so logging guarded
        // by that check also runs.
        ShadowLog.setLoggable("SIMPLE_STOPWATCH", android.util.Log.DEBUG);
        launch();
        shadowOf(activity).clickMenuItem(R.id.remove_ads);
        assertTrue(logged("SIMPLE_STOPWATCH", "Launching purchase flow for ads removal."));
        // In tests the purchase ends with no billing service, so the ads stay visible.
        assertTrue(logged("SIMPLE_STOPWATCH", "Purchase finished: IabResult: No billing service"));
        assertEquals(View.VISIBLE, activity.getAdView().getVisibility());
    }

    @Test
    public void startAddsTheBannerOnceAdsAnswerAndChecksForUpdates() {
        // The activity is built without idling, so the banner is checked as it stands right after
        // setup: an AdView is the last child of lMain.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        android.view.ViewGroup main = activity.findViewById(R.id.lMain);
        assertTrue(main.getChildAt(main.getChildCount() - 1) instanceof AdView);
        assertNotNull(activity.getAdView());
        // The update check fails in tests and logs under the "MainActivity" tag.
        assertTrue(logged("MainActivity", "Update check failed: "));
    }

    /**
     * True if any message logged under the tag starts with the given prefix; a prefix is used
     * because the messages go on with variable details.
     */
    private static boolean logged(String tag, String start) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(start)) {
                return true;
            }
        }
        return false;
    }
}
