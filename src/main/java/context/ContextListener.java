package context;

import android.content.Context;

/**
 * Registered with a ContextNotifier to be handed the context once it is available.
 */
public interface ContextListener {

    void onContextAvailable(Context context);
}
