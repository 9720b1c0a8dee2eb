/*
 * Robolectric tests of StopwatchUtils: time text, choosing a session file name in a folder, and
 * saving sessions as files then loading them back from that folder.
 */
package stopwatch.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bravovex.stopwatch.model.ModStopwatchSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StopwatchUtilsTest {

    /**
     * A new empty folder is made before each test and deleted after it, so files from one test
     * never affect another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void formatTimeTruncatesToHundredthsWithUnboundedMinutes() {
        assertEquals("0:00.00", StopwatchUtils.formatTime(0, null));
        // 125678 ms is 2 min 5 s 678 ms; the 678 is cut to 67 hundredths, not rounded up to 68.
        assertEquals("2:05.67", StopwatchUtils.formatTime(125678, null));
        StringBuilder reused = new StringBuilder("old");
        // 3600000 ms is 60 minutes, and minutes never carry into hours; the builder passed in has
        // its old text replaced, not appended to.
        assertEquals("60:00.00", StopwatchUtils.formatTime(3600000, reused));
        assertEquals("60:00.00", reused.toString());
    }

    @Test
    public void createSessionFileTakesTheNameOrTheFirstFreeNumber() throws IOException {
        File dir = folder.getRoot();
        assertEquals(new File(dir, "Session 1"), StopwatchUtils.createSessionFile(RuntimeEnvironment.getApplication(), dir, null, "", false));
        new File(dir, "Session 1").createNewFile();
        new File(dir, "Session 2").createNewFile();
        // A null or empty name falls back to numbering; with 1 and 2 taken, the first free number
        // is 3.
        assertEquals(new File(dir, "Session 3"), StopwatchUtils.createSessionFile(RuntimeEnvironment.getApplication(), dir, "", "", false));

        write(new File(dir, "Run"), "old");
        // With the last flag true, an existing file of that name is reused and its old text is
        // emptied.
        File named = StopwatchUtils.createSessionFile(RuntimeEnvironment.getApplication(), dir, "Run", "", true);
        assertEquals(new File(dir, "Run"), named);
        assertEquals(0, named.length());
    }

    @Test
    public void loadSessionsOrdersByFileNameAndSkipsUnreadableFiles() throws IOException {
        File dir = folder.getRoot();
        for (String name : new String[] {"Session 2", "Session 10", "b"}) {
            ModStopwatchSession session = new ModStopwatchSession();
            session.setName(name);
            session.setSessionUri(new File(dir, name).toURI().toString());
            StopwatchUtils.saveSession(session);
        }
        // Invalid JSON that would sort between the sessions, to show that loading drops it instead
        // of failing.
        write(new File(dir, "a broken"), "{not json");

        List<ModStopwatchSession> sessions = StopwatchUtils.loadSessions(dir);
        assertEquals(3, sessions.size());
        // The order is plain string order, so "Session 10" comes before "Session 2" because '1' is
        // less than '2', and the uppercase names come before "b".
        assertEquals("Session 10", sessions.get(0).getName());
        assertEquals("Session 2", sessions.get(1).getName());
        assertEquals("b", sessions.get(2).getName());
        // A folder that does not exist gives null, not an empty list.
        assertNull(StopwatchUtils.loadSessions(new File(dir, "missing")));
    }

    private static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }
}
