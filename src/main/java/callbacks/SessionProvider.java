package callbacks;

import com.bravovex.stopwatch.model.ModStopwatchSession;

/**
 * Implemented by the activities that host a SessionFragment, which shows their session.
 */
public interface SessionProvider {

    ModStopwatchSession getSession();
}
