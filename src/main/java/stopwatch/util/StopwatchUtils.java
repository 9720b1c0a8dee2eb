/*
 * Static helpers for a stopwatch: turning a stream into text, creating, loading and saving session
 * files, setting up ad test devices, showing or hiding the soft keyboard, and formatting elapsed
 * time. Session data moves through files. createSessionFile picks a path in a directory,
 * saveSession writes session.toJson() to the file named by the session's URI, and loadSessions
 * reads every file in a directory back through loadSession and JsonEntity.fromJson.
 */
package stopwatch.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.bravovex.stopwatch.model.JsonEntity;
import com.bravovex.stopwatch.model.ModStopwatchSession;
import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class StopwatchUtils {

    /**
     * Every line is appended with "\n", so line endings become "\n" and the text always ends with
     * one, even when the input did not. On an error, the text read so far is returned and the
     * trace is printed.
     */
    public static String readStream(final InputStream is) {
        final StringBuilder sb = new StringBuilder();
        BufferedReader r;
        try {
            r = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            for (String line = r.readLine(); line != null; line = r.readLine()) {
                sb.append(line).append("\n");
            }

            // close the stream so we don't leak resources
            is.close();
        } catch (OutOfMemoryError ome) {
            ome.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    public static AdRequest createAdRequest() {
        return new AdRequest.Builder()
                .build();
    }

    /**
     * Deletes the specified file with a maximum number of retries.
     *
     * @param file               The file to be deleted
     * @throws InterruptedException if any thread has interrupted the current thread
     */
    public static void deleteFileWithRetry(final File file) throws InterruptedException {
        // Each loop pass sleeps 500 ms until the file is gone, a delete succeeds, or 30000 ms have
        // been waited. That allows at most 60 sleeps and 61 delete attempts. The method returns
        // quietly even when the file still exists.
        int waited = 0;
        final int waitIncrement = 500;
        final int waitMax = 30 * 1000; // 30 seconds

        while (file.exists() && !file.delete() && waited < waitMax) {
            Thread.sleep(waitIncrement);
            waited += waitIncrement;
        }
    }

    /**
     * With a non-empty sessionName, the path is directory/sessionName+sessionExt with no
     * uniqueness check. Without one, it tries "Session 1", "Session 2" and so on until a name is
     * free. For example, if Session 1 and Session 2 exist with the extension ".json", the result
     * is "Session 3.json". sessionExt is appended as it is, so it must carry its own dot.
     */
    public static File createSessionFile(final Context context, final File sessionsDirectory, final String sessionName, final String sessionExt, final boolean createFile) {
        final boolean sessionProvided = !TextUtils.isEmpty(sessionName);
        final StringBuilder buffer = new StringBuilder();
        File f;
        int fileId = 1;

        do {
            // The buffer is cleared on each try so that a rejected candidate name does not carry
            // into the next one.
            buffer.setLength(0);
            buffer.append(sessionsDirectory.getAbsolutePath());
            buffer.append(File.separator);

            if (sessionProvided) {
                buffer.append(sessionName);
            } else {
                buffer.append("Session");
                buffer.append(' ');
                buffer.append(fileId++);
            }
            buffer.append(sessionExt);

            f = new File(buffer.toString());
        } while (!sessionProvided && f.exists());


        // With createFile set, the result is an empty file, even when a file with that name
        // already existed. A file that cannot be created is printed and gives null.
        if (createFile) {
            if (!f.exists()) {
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                // replace the existing file with an empty one
                f.delete();
                try {
                    f.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                    return null;
                }
            }
        }

        return f;
    }

    public static int getColor(final int id, final Context context) {
        // Resolves the color against the context's theme, so theme-dependent color resources give
        // the themed value.
        return context.getResources().getColor(id, context.getTheme());
    }

    /**
     * Registers fixed device ids with AdSettings and passes the list to MobileAds as the global
     * request configuration.
     */
    public static void configureTestDevices() {
        final List<String> testDevices = new ArrayList<String>();
        testDevices.add("B3EEABB8EE11C2BE770B684D95219ECB");
        testDevices.add("B67DFEF726C7621035FA3BE4E9B96A62");
        testDevices.add("2849D47B6B7591B582DAE3DAB0B0FB1B");
        testDevices.add("E6CA0D3D48EBCE83049545DB4FA40176");
        testDevices.add("ACDD21B713F5B0D43F366D1B257D1822");

        testDevices.add("153413667BF16C9E990AD97AF253E6E1");
        testDevices.add("AC169EBFEDEF8AFC324F368807A3AE70");

        testDevices.add("AC169EBFEDEF8AFC324F368807A3AE70");
        testDevices.add("6C876F42499BC5A716084D4925840644");

        testDevices.add("0410958F5844993AD42AFD70F25AB2AC");

        testDevices.add("75C29445366EBA65766BF3364FEBCA6A");
        testDevices.add("B478820CA6A9E108FE01D8C5E3F72F70");
        testDevices.add("C6C288CDA917AB3803D77BCB0EC9E5BE");
        testDevices.add("3D9068A2E3BB4D9937D8AD496F7057A5");
        testDevices.add("522589D8BBC81334F86722746BCDF600");

        AdSettings.addTestDevice("2904102f-cdcf-4c31-90bf-d2c48643d09a");
        AdSettings.addTestDevice("73b0e87c-4076-459d-8071-586854921706");

        final RequestConfiguration requestConfig = new RequestConfiguration.Builder()
                .setTestDeviceIds(testDevices)
                .build();
        MobileAds.setRequestConfiguration(requestConfig);
    }

    /**
     * Returns null when the directory is null, missing or cannot be listed. Otherwise it returns
     * the sessions ordered by file name and skips files that fail to load.
     */
    public static List loadSessions(final File sessionDirectory) {
        File[] fileList = null;
        List result = null;

        if (sessionDirectory != null && sessionDirectory.exists()) {
            fileList = sessionDirectory.listFiles();
        }

        if (fileList != null) {
            // Ordering uses String.compareTo, which is case-sensitive and lexical. For example,
            // "Session 10.json" sorts before "Session 2.json" because '1' is less than '2'.
            Arrays.sort(fileList, new Comparator<File>() {
                int compareFiles(final File f1, final File f2) {
                    return f1.getName().compareTo(f2.getName());
                }
                @Override
                public int compare(final File f1, final File f2) {
                    return compareFiles(f1, f2);
                }
            });

            // Files that fail to load are skipped, so the list can be shorter than the directory
            // listing, and it is empty for an empty directory.
            result = new ArrayList(fileList.length);
            ModStopwatchSession session;
            for (final File f : fileList) {
                session = loadSession(f);
                if (session != null) {
                    result.add(session);
                }
            }
        }

        return result;
    }

    /**
     * Returns null when the file cannot be opened, read or parsed. The failure is logged, and the
     * stream is closed in finally on every path.
     */
    private static ModStopwatchSession loadSession(final File f) {
        ModStopwatchSession result = null;
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(f);
            final String streamData = StopwatchUtils.readStream(inputStream);
            result = (ModStopwatchSession) JsonEntity.fromJson(streamData, ModStopwatchSession.class);
        } catch (final Exception ex) {
            Log.e("StopwatchUtils", "Problem loading session data.", ex);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static void saveSession(final ModStopwatchSession session) {
        // URI.create and new File run outside the try, so a malformed URI or a URI that does not
        // use the file scheme throws to the caller instead of being logged.
        final File f = new File(URI.create(session.getSessionUri()));

        FileOutputStream outputStream = null;
        try {
            // FileOutputStream truncates an existing file, so the new JSON replaces the old
            // contents. A null toJson result leaves the file empty, and the bytes use the platform
            // default charset.
            outputStream = new FileOutputStream(f);
            final String data = session.toJson();
            outputStream.write((data == null ? "" : data).getBytes());
        } catch (final Exception ex) {
            Log.e("StopwatchUtils", "Problem serializing session data.", ex);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (final IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void setKeyboardVisible(final Context context, final View view, final boolean visible) {
        // A null view makes this a no-op. Hiding needs the view's window token, and showing uses
        // the SHOW_IMPLICIT flag.
        if (view != null) {
            final InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (visible) {
                inputManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
            } else {
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Formats the time as minutes:seconds.hundredths, with minutes not zero-padded or capped, and
     * truncates rather than rounds. For example, 125678 ms gives time_s 125, minutes 2, seconds 5
     * and hundredths 678/10 = 67, so "2:05.67". A passed-in builder is cleared and reused, and a
     * null one is replaced by a new builder.
     */
    public static String formatTime(final long timeInMilliseconds, StringBuilder formatBuilder) {
        if (formatBuilder == null) {
            formatBuilder = new StringBuilder(12);
        }

        final int time_s = (int) (timeInMilliseconds / 1000);
        final int minutes = time_s / 60;
        final int seconds = time_s % 60;
        final int hundredths = (int) (timeInMilliseconds % 1000) / 10;

        formatBuilder.setLength(0);
        formatBuilder.append(minutes);
        formatBuilder.append(':');
        formatBuilder.append(
                String.format(Locale.US, "%02d", seconds)
        );
        formatBuilder.append('.');
        formatBuilder.append(
                String.format(Locale.US, "%02d", hundredths)
        );

        return formatBuilder.toString();
    }

}
