/*
 * Passes one shared Android Context to registered listeners. A listener added after a context is
 * attached gets it at once, and attachContext notifies every listener added so far. Both methods
 * are synchronized, so a listener is never added while a notification pass is running.
 */
package context;

import util.Checks;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextNotifier {

    private final Set<ContextListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Volatile because clearContext writes it without the lock that the other methods hold.
     */
    private volatile Context context;

    public synchronized void addListener(final ContextListener listener) {
        Checks.requireNotNull(listener, "listener");

        Context ctx = context;
        if (ctx != null) {
            // an already attached context is handed over right away
            listener.onContextAvailable(ctx);
        }

        // Adding a listener that is already present still calls it again above, but the set does
        // not store it twice.
        listeners.add(listener);
    }

    public synchronized void attachContext(final Context newContext) {
        Checks.requireNotNull(newContext, "context");
        this.context = newContext;

        for (ContextListener listener : listeners) {
            listener.onContextAvailable(newContext);
        }
    }

    public void clearContext() {
        // Listeners are not told about the clearing, and a later addListener simply skips the
        // immediate callback.
        this.context = null;
    }
}
