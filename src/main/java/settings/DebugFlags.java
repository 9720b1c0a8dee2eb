/*
 * Holds the app's user settings: seven switches and two colours. The constructor loads all nine
 * from the private "Settings" preferences file, falling back to defaults. The setters only change
 * fields, and save writes every field back under the same keys, so a change is lost unless save
 * follows. Two static helpers give the sessions folder under the app's files directory and tell
 * whether debug logging is on.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bravovex.stopwatch.R;

import java.io.File;

import stopwatch.util.StopwatchUtils;

/**
 * The app's settings. The constructor reads them from the shared preferences, the setters change
 * this instance only, and save writes them back.
 */
public class DebugFlags {

    private static final String PREFS_NAME = "Settings";
    /**
     * Tag checked by isDebugEnabled; tests switch it on with ShadowLog to get the purchase log
     * lines.
     */
    private static final String LOG_TAG = "SIMPLE_STOPWATCH";

    private boolean soundEnabled;
    private boolean notifyEnabled;
    private boolean vibrationEnabled;
    private boolean volumeButtonsEnabled;
    private boolean keepScreenOn;
    private boolean askBeforeSaving;
    private boolean volumeHintShown;
    private int backgroundColor;
    private int textColor;

    public DebugFlags(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Sound and asking before saving default to on, the other switches to off.
        soundEnabled = prefs.getBoolean("sound", true);
        notifyEnabled = prefs.getBoolean("notify", false);
        vibrationEnabled = prefs.getBoolean("vibration", false);
        volumeButtonsEnabled = prefs.getBoolean("volume_buttons", false);
        keepScreenOn = prefs.getBoolean("keep_screen_on", false);
        askBeforeSaving = prefs.getBoolean("ask_before_saving", true);
        volumeHintShown = prefs.getBoolean("volume_hint_shown", false);
        // Colour defaults come from the app's colour resources, read through StopwatchUtils with
        // the given context.
        backgroundColor = prefs.getInt("background_color", StopwatchUtils.getColor(R.color.color_bgnd_default, context));
        textColor = prefs.getInt("text_color", StopwatchUtils.getColor(R.color.color_text_default, context));
    }

    public void save(Context context) {
        // Writes all nine keys in one edit. apply updates the in-memory preferences at once and
        // writes the file in the background, so a DebugFlags made right after sees the change. The
        // key strings must match those read in the constructor.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean("sound", soundEnabled)
                .putBoolean("notify", notifyEnabled)
                .putBoolean("vibration", vibrationEnabled)
                .putBoolean("volume_buttons", volumeButtonsEnabled)
                .putBoolean("keep_screen_on", keepScreenOn)
                .putBoolean("ask_before_saving", askBeforeSaving)
                .putBoolean("volume_hint_shown", volumeHintShown)
                .putInt("background_color", backgroundColor)
                .putInt("text_color", textColor)
                .apply();
    }

    /**
     * The folder the sessions are saved in, made when missing.
     */
    public static File getSessionDirectory(Context context) {
        File directory = new File(context.getFilesDir(), "sessions");
        // The mkdirs result is ignored: the File is returned whether or not the folder could be
        // made, and mkdirs also reports false when the folder already exists.
        directory.mkdirs();
        return directory;
    }

    public static boolean isDebugEnabled() {
        // True only when the SIMPLE_STOPWATCH tag is loggable at DEBUG level, as set through the
        // log tag system property or, in tests, ShadowLog.
        return Log.isLoggable(LOG_TAG, Log.DEBUG);
    }

    public boolean isSoundEnabled() {
        return soundEnabled;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }

    public boolean isNotifyEnabled() {
        return notifyEnabled;
    }

    public void setNotifyEnabled(boolean notifyEnabled) {
        this.notifyEnabled = notifyEnabled;
    }

    public boolean isVibrationEnabled() {
        return vibrationEnabled;
    }

    public void setVibrationEnabled(boolean vibrationEnabled) {
        this.vibrationEnabled = vibrationEnabled;
    }

    public boolean isVolumeButtonsEnabled() {
        return volumeButtonsEnabled;
    }

    public void setVolumeButtonsEnabled(boolean volumeButtonsEnabled) {
        this.volumeButtonsEnabled = volumeButtonsEnabled;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public void setKeepScreenOn(boolean keepScreenOn) {
        this.keepScreenOn = keepScreenOn;
    }

    public boolean isAskBeforeSaving() {
        return askBeforeSaving;
    }

    public void setAskBeforeSaving(boolean askBeforeSaving) {
        this.askBeforeSaving = askBeforeSaving;
    }

    public boolean isVolumeHintShown() {
        return volumeHintShown;
    }

    public void setVolumeHintShown(boolean volumeHintShown) {
        this.volumeHintShown = volumeHintShown;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }
}
