/*
 * Checks the time accounting of ModStopwatchSession against the Robolectric system clock, which
 * advance() moves forward by exact milliseconds. The cases cover elapsed time since the last lap,
 * pausing twice, resuming after abandon versus after pause, finishing with and without laps, and
 * round trips through Intent, Bundle and JSON. Each test drives sessions only through start,
 * pause, abandon, resume, addLap and finish, then reads the totals back.
 */
package com.bravovex.stopwatch.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ModStopwatchSessionTest {

    private static void advance(long millis) {
        ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
    }

    @Test
    public void elapsedTimeIsTheTotalLessTheLaps() {
        ModStopwatchSession session = new ModStopwatchSession();
        session.start();
        advance(5000);
        session.addLap();
        advance(2000);
        // Elapsed time counts from the last lap: after a lap at 5000 ms and 2000 ms more it is
        // 2000, and the next lap stores that 2000 at index 1.
        assertEquals(2000, session.getElapsedTime());
        session.addLap();
        assertEquals(2000, session.getLaps().get(1).getTotalTime());

        session.pause();
        assertTrue(session.isPaused());
        // The total is 5000 + 2000 = 7000; a second pause after another 1000 ms adds nothing, and
        // elapsed time is 0 because the last lap ended at 7000.
        assertEquals(7000, session.getTotalTime());
        advance(1000);
        session.pause();
        assertEquals(7000, session.getTotalTime());
        assertEquals(0, session.getElapsedTime());
    }

    @Test
    public void resumeCountsTheGapOnlyAfterAbandon() {
        ModStopwatchSession abandoned = new ModStopwatchSession();
        ModStopwatchSession paused = new ModStopwatchSession();
        abandoned.start();
        paused.start();
        advance(1000);
        abandoned.abandon();
        paused.pause();
        assertTrue(abandoned.isAbandoned());

        advance(3000);
        abandoned.resume();
        paused.resume();
        // Resuming after abandon counts the 3000 ms gap, giving 1000 + 3000 = 4000; resuming after
        // pause leaves it out, giving 1000.
        assertEquals(4000, abandoned.getTotalTime());
        assertEquals(1000, paused.getTotalTime());
        assertTrue(abandoned.isRunning() && paused.isRunning());
    }

    @Test
    public void finishAddsTheClosingLapOnlyWhenLapsExist() {
        ModStopwatchSession plain = new ModStopwatchSession();
        plain.start();
        advance(1000);
        plain.finish();
        // Without laps, finish adds none and getLaps() stays null rather than empty.
        assertNull(plain.getLaps());
        assertEquals(1000, plain.getTotalTime());

        ModStopwatchSession lapped = new ModStopwatchSession();
        lapped.start();
        advance(1000);
        lapped.addLap();
        advance(500);
        lapped.finish();
        advance(500);
        lapped.finish();
        assertEquals(2, lapped.getLaps().size());
        assertEquals(500, lapped.getLaps().get(1).getTotalTime());
        // With a lap, finish adds a 500 ms closing lap; the second finish 500 ms later adds
        // neither a lap nor time, so the total is 1500, not 2000.
        assertEquals(1500, lapped.getTotalTime());
    }

    @Test
    public void roundTripsThroughIntentBundleAndJson() {
        ModStopwatchSession session = new ModStopwatchSession();
        session.setName("Run");
        session.setTextColor(0xFF112233);
        session.start();
        advance(1200);
        session.addLap();
        session.finish();

        Intent intent = new Intent();
        session.saveToIntent(intent);
        Bundle bundle = new Bundle();
        session.saveToBundle(bundle);
        String json = session.toJson();

        // All three routes give back exactly the same JSON as the original.
        assertEquals(json, ModStopwatchSession.fromIntent(intent).toJson());
        assertEquals(json, ModStopwatchSession.fromBundle(bundle).toJson());
        assertEquals(json, JsonEntity.fromJson(json, ModStopwatchSession.class).toJson());
        // The keys are snake_case, and text_color is compared with 0xFF112233 as a signed int.
        assertTrue(json, json.contains("\"name\":\"Run\"") && json.contains("\"started_time\":")
                && json.contains("\"total_time\":1200") && json.contains("\"laps\":[{\"total_time\":1200}")
                && json.contains("\"text_color\":" + 0xFF112233));
        // An intent that carries no session gives null rather than an empty session.
        assertNull(ModStopwatchSession.fromIntent(new Intent()));
    }
}
