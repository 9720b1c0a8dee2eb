/*
 * Robolectric tests of the settings screen: its switches, colour pickers, bug report, premium
 * purchase entries, ad slot and closing. Each test launches the activity and idles the main
 * looper. Stored values are read back through a new DebugFlags each time, so the assertions see
 * what the screen saved rather than a held copy.
 */
package com.bravovex.stopwatch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.bravovex.stopwatch.R;
import com.bravovex.stopwatch.utils.CustomRatingBar;
import com.google.android.gms.ads.nativead.NativeAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Function;

import settings.DebugFlags;

@RunWith(RobolectricTestRunner.class)
public class ActivityPreferencesTest {

    private ActivityPreferences activity;

    private void launch() {
        // setup takes the activity through create, start and resume and makes it visible; the idle
        // then runs the work it posted.
        activity = Robolectric.buildActivity(ActivityPreferences.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static DebugFlags flags() {
        return new DebugFlags(RuntimeEnvironment.getApplication());
    }

    private int storedBackground() {
        return flags().getBackgroundColor();
    }

    private int swatch(int id) {
        // Swatches show their colour as a ColorDrawable background; any other drawable fails the
        // cast.
        return ((ColorDrawable) activity.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void eachSwitchShowsAndStoresItsSetting() {
        // Each row pairs a switch's view id with the DebugFlags getter it drives. labels lines up
        // by index and names the row in failure messages.
        Object[][] switches = {
                {R.id.settingToggle1, (Function<DebugFlags, Boolean>) DebugFlags::isSoundEnabled},
                {R.id.settingToggle2, (Function<DebugFlags, Boolean>) DebugFlags::isNotifyEnabled},
                {R.id.settingToggle3, (Function<DebugFlags, Boolean>) DebugFlags::isVibrationEnabled},
                {R.id.settingToggle4, (Function<DebugFlags, Boolean>) DebugFlags::isVolumeButtonsEnabled},
                {R.id.settingToggle4New, (Function<DebugFlags, Boolean>) DebugFlags::isKeepScreenOn},
                {R.id.settingToggle5New, (Function<DebugFlags, Boolean>) DebugFlags::isAskBeforeSaving},
        };
        String[] labels = {"Sound", "Notifications", "Vibration", "Volume buttons", "Keep screen on", "Ask before saving"};
        launch();
        for (int i = 0; i < switches.length; i++) {
            CompoundButton toggle = activity.findViewById((Integer) switches[i][0]);
            @SuppressWarnings("unchecked")
            Function<DebugFlags, Boolean> setting = (Function<DebugFlags, Boolean>) switches[i][1];
            assertEquals(labels[i], toggle.getText().toString());
            // Checks that the switch starts in the stored state, then that one click stores the
            // opposite.
            boolean before = setting.apply(flags());
            assertEquals(labels[i], before, toggle.isChecked());
            toggle.performClick();
            assertEquals(labels[i], !before, setting.apply(flags()));
        }

        // the stopwatch screen then uses them: keep screen on was switched on above
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.findViewById(R.id.lMain).getKeepScreenOn());
    }

    @Test
    public void colourPickerOkStoresCancelKeepsRestoreThemeResets() {
        // Stored before launch, so the text swatch must show the stored value rather than the
        // default.
        DebugFlags stored = flags();
        stored.setTextColor(0xFF00FF00);
        stored.save(RuntimeEnvironment.getApplication());
        launch();
        assertEquals(0xFF00FF00, swatch(R.id.settingToggle6));
        // The default background, read before any picker changes it.
        int white = storedBackground();
        activity.findViewById(R.id.settingItem5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        View square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        long now = SystemClock.uptimeMillis();
        // A touch at the bottom-left corner of the saturation-brightness square picks zero
        // brightness. The OK case below stores that as 0xFF000000.
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, square.getHeight(), 0));
        // Cancel must leave the stored background as it was.
        picker.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(white, storedBackground());

        activity.findViewById(R.id.settingItem5).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker = ShadowAlertDialog.getLatestAlertDialog();
        square = picker.findViewById(yuku.ambilwarna.R.id.ambilwarna_viewSatBri);
        square.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, square.getHeight(), 0));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0xFF000000, storedBackground());
        assertEquals(0xFF000000, swatch(R.id.settingToggle5));

        // Restoring the theme resets both colours and both swatches: the background to the default
        // read above and the text to 0xFF212121.
        activity.findViewById(R.id.settingItem7).performClick();
        assertEquals(white, storedBackground());
        assertEquals(0xFF212121, flags().getTextColor());
        assertEquals(white, swatch(R.id.settingToggle5));
        assertEquals(0xFF212121, swatch(R.id.settingToggle6));
    }

    @Test
    public void reportBugCopiesTheAddressAndOpensAnEmailChooser() {
        launch();
        // The bug report item copies an email address to the clipboard and starts a chooser
        // wrapping an rfc822 email intent addressed to it.
        activity.findViewById(R.id.settingItem8).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("support@stopwatch.example", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("support@stopwatch.example", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // With activity checking on, nothing resolves the email intent, so starting it fails and
        // the screen shows the toast instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.findViewById(R.id.settingItem8).performClick();
        assertEquals("No email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void premiumSwitchNameAndCaptionStartTheUnpaidPurchase() {
        // Makes DebugFlags.isDebugEnabled true, so the purchase flow writes the log lines counted
        // below.
        ShadowLog.setLoggable("SIMPLE_STOPWATCH", Log.DEBUG);
        launch();
        // The switch, its name and its caption each start a purchase. With no billing service
        // under Robolectric, each ends unpaid, giving three launches and three failures.
        for (int id : new int[] {R.id.settingToggle, R.id.settingName, R.id.premiumLabel}) {
            activity.findViewById(id).performClick();
        }
        int launched = 0;
        int unpaid = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SIMPLE_STOPWATCH")) {
            launched += item.msg.equals("Launching purchase flow for ads removal.") ? 1 : 0;
            unpaid += item.msg.startsWith("Purchase finished: IabResult: No billing service") ? 1 : 0;
        }
        assertEquals(3, launched);
        assertEquals(3, unpaid);
    }

    @Test
    public void nativeAdIsBoundIntoItsContainerWithTheProjectsRatingBar() {
        launch();
        ViewGroup container = activity.findViewById(R.id.native_ad_container);
        // Exactly one ad view is bound into the container. Its star rating uses the project's
        // CustomRatingBar, found as ad_stars, and is hidden.
        assertEquals(1, container.getChildCount());
        NativeAdView ad = (NativeAdView) container.getChildAt(0);
        assertTrue(ad.getStarRatingView() instanceof CustomRatingBar);
        assertEquals(ad.findViewById(R.id.ad_stars), ad.getStarRatingView());
        assertEquals(View.GONE, ad.getStarRatingView().getVisibility());
    }

    @Test
    public void backButtonAndUpClose() {
        launch();
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());

        // A fresh activity that is not yet finishing shows that the up item alone closes it.
        launch();
        assertFalse(activity.isFinishing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
