/*
 * Exercises the saved-sessions list screen under Robolectric. save() writes a finished session
 * into the session directory, launch() builds the list activity and drains the main looper so the
 * RecyclerView has bound its rows, and row() and text() read the labels of a bound row. The tests
 * check that rows are ordered by file name and show name and total, that tapping a row opens
 * ActivitySessionSingle with the same data before and after recreation, that deleting asks first
 * and only Yes removes the file, and that Up finishes the screen. Each test saves its files before
 * launching so they exist when the list is built.
 */
package com.bravovex.stopwatch.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravovex.stopwatch.R;
import com.bravovex.stopwatch.model.ModStopwatchSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import settings.DebugFlags;
import stopwatch.util.StopwatchUtils;

@RunWith(RobolectricTestRunner.class)
public class ActivitySavedSessionsTest {

    /**
     * Set by launch() and read afterwards for started intents, fragments and finishing state; it
     * stays null until launch() has run.
     */
    private ActivitySavedSessions activity;

    /** Saves a session the way the stopwatch screen does: finished, named, under its name. */
    private static File save(String name, long millis, boolean lap) {
        Context context = RuntimeEnvironment.getApplication();
        ModStopwatchSession session = new ModStopwatchSession();
        // The colour is set before start so it is stored with the session; the opened session
        // screen later asserts this exact value as its background.
        session.setBackgroundColor(0xFF336699);
        session.start();
        // The time is split into two halves around the optional lap, so a lap splits the total
        // evenly: 3000 ms gives a 1500 ms lap and a 1500 ms closing lap. The second advance uses
        // millis - millis / 2 so odd totals still add up exactly, e.g. 1001 gives 500 then 501.
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis / 2));
        if (lap) {
            session.addLap();
        }
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis - millis / 2));
        session.finish();
        session.setName(name);
        // The file is named after the session, and that name is what the list order follows.
        File file = StopwatchUtils.createSessionFile(context, DebugFlags.getSessionDirectory(context), name, "", true);
        // saveSession receives only the session, so the target file is carried in the URI set
        // here.
        session.setSessionUri(file.toURI().toString());
        StopwatchUtils.saveSession(session);
        return file;
    }

    private RecyclerView launch() {
        // setup() takes the activity through create, start and resume; idling then runs whatever
        // it posted to the main thread, so the adapter count and bound rows can be asserted.
        activity = Robolectric.buildActivity(ActivitySavedSessions.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.rvSavedSessions);
    }

    private static View row(RecyclerView list, int position) {
        // findViewHolderForAdapterPosition returns null for a position with no bound holder, so
        // this only works for rows laid out after launch(); any other position ends in a
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEverySessionByFileNameWithNameAndTotal() {
        // With no saved files the list is empty; the files saved next only appear because launch()
        // is called again.
        assertEquals(0, launch().getAdapter().getItemCount());

        // "b walk" is saved first yet appears second, so rows follow the file name, not the save
        // order. 61000 ms is shown as 1:01.00, minutes, seconds and hundredths, and the lap inside
        // "a run" does not change its total.
        save("b walk", 2000, false);
        save("a run", 61000, true);
        RecyclerView list = launch();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("a run", text(row(list, 0), R.id.tvSessionName));
        assertEquals("1:01.00", text(row(list, 0), R.id.tvSessionTime));
        assertEquals("b walk", text(row(list, 1), R.id.tvSessionName));
        assertEquals("0:02.00", text(row(list, 1), R.id.tvSessionTime));
    }

    @Test
    public void tappingARowOpensTheSession() {
        save("a run", 3000, true);
        // The click only records the started intent on the shadow; getNextStartedActivity removes
        // it so it can be checked and replayed.
        row(launch(), 0).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySessionSingle.class.getName(), opened.getComponent().getClassName());

        // Building the session screen from the captured intent shows exactly the session that the
        // list passed on.
        ActivityController<ActivitySessionSingle> controller = Robolectric.buildActivity(ActivitySessionSingle.class, opened).setup();
        // Two passes run the same assertions before and after recreate(); controller.get() is read
        // again on each pass because recreate() replaces the instance.
        for (int shown = 0; shown < 2; shown++) {
            // the second time round, after a rotation rebuilt the screen from its saved state
            ActivitySessionSingle single = controller.get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("a run", single.getTitle().toString());
            assertEquals("0:03.00", ((TextView) single.findViewById(R.id.tvTime)).getText().toString());
            // Laps are listed newest first, and trim() drops the whitespace after the last line.
            assertEquals("Lap 2: 0:01.50\nLap 1: 0:01.50", ((TextView) single.findViewById(R.id.tvLaps)).getText().toString().trim());
            assertEquals(0xFF336699, ((ColorDrawable) single.findViewById(R.id.lMain).getBackground()).getColor());
            controller.recreate();
        }
        ActivitySessionSingle single = controller.get();

        shadowOf(single).clickMenuItem(android.R.id.home);
        assertTrue(single.isFinishing());
    }

    @Test
    public void deleteAsksAndYesDeletes() {
        File first = save("a run", 1000, false);
        save("b walk", 1000, false);
        RecyclerView list = launch();
        // The dialog's fragment tag is "DialogYesNo_" followed by the resource id of the question,
        // which is how the fragment manager finds it.
        String tag = "DialogYesNo_" + R.id.dialog_delete_session;

        row(list, 0).findViewById(R.id.btnDeleteSession).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment question = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertEquals("Delete session a run?", ((TextView) question.getDialog().findViewById(android.R.id.message)).getText().toString());
        // No closes the question and leaves the file in place.
        question.getDialog().findViewById(R.id.btnNegative).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.exists());

        // The question is fetched again by tag because the one answered No is gone and a new one
        // is shown.
        row(list, 0).findViewById(R.id.btnDeleteSession).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        question = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        question.getDialog().findViewById(R.id.btnPositive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(first.exists());
        assertEquals("Session deleted", ShadowToast.getTextOfLatestToast());
        // The same list drops the deleted row without a relaunch, and "b walk" moves up to
        // position 0.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("b walk", text(row(list, 0), R.id.tvSessionName));
    }

    @Test
    public void upClosesTheList() {
        launch();
        // Up is sent as the android.R.id.home menu item, which finishes the list.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
