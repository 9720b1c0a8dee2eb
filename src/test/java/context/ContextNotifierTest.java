/*
 * Checks that ContextNotifier calls each listener with the attached context, whether the listener
 * was added before or after attachContext, calls nothing after clearContext, and rejects null with
 * a message that names the argument.
 */
package context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContextNotifierTest {

    @Test
    public void listenersGetTheContextWhetherAddedBeforeOrAfterIt() {
        Context context = RuntimeEnvironment.getApplication();
        ContextNotifier notifier = new ContextNotifier();
        List<String> calls = new ArrayList<>();
        ContextListener early = c -> calls.add("early " + (c == context));
        notifier.addListener(early);
        // The same listener is added twice, yet "early true" appears only once after attaching.
        notifier.addListener(early);
        assertEquals(0, calls.size());

        notifier.attachContext(context);
        // A listener added while a context is attached is called right away.
        notifier.addListener(c -> calls.add("late " + (c == context)));
        assertEquals(List.of("early true", "late true"), calls);

        notifier.clearContext();
        // After clearContext, a newly added listener is not called, so the count stays 2.
        notifier.addListener(c -> calls.add("after clear"));
        assertEquals(2, calls.size());
    }

    @Test
    public void refusesANullListenerOrContext() {
        ContextNotifier notifier = new ContextNotifier();
        assertEquals("listener", assertThrows(NullPointerException.class, () -> notifier.addListener(null)).getMessage());
        assertEquals("context", assertThrows(NullPointerException.class, () -> notifier.attachContext(null)).getMessage());
    }
}
