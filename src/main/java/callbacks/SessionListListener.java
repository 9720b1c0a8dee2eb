package callbacks;

import com.bravovex.stopwatch.model.ModStopwatchSession;

/**
 * Receives the taps on the rows of the saved sessions list.
 */
public interface SessionListListener {

    void onSessionClick(ModStopwatchSession session);

    void onSessionDeleteRequested(ModStopwatchSession session);
}
