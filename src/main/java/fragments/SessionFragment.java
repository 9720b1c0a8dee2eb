/*
 * Displays the host activity's session: a formatted total time and its laps, newest first, both in
 * the session's text colour. Every method reads the session afresh from the activity. So the host
 * must implement SessionProvider and the fragment must be attached. reloadSession runs during
 * onCreateView, after the two text views are found.
 */
package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravovex.stopwatch.R;
import com.bravovex.stopwatch.model.ModStopwatchSession;

import callbacks.SessionProvider;
import stopwatch.util.StopwatchUtils;

/**
 * Shows the session of the host activity, a SessionProvider: a time and the laps, newest first.
 */
public class SessionFragment extends TrackedFragment {

    private TextView timeView;
    private TextView lapsView;
    /**
     * Reused by each updateTime call; the lap lines pass null instead.
     */
    private final StringBuilder formatBuilder = new StringBuilder(12);

    @Override
    public String getFragmentName() {
        return "SessionFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_session, container, false);
        timeView = view.findViewById(R.id.tvTime);
        lapsView = view.findViewById(R.id.tvLaps);
        reloadSession();
        return view;
    }

    private ModStopwatchSession getSession() {
        return ((SessionProvider) requireActivity()).getSession();
    }

    /**
     * Shows the host's current session: its total time, its laps and its text colour.
     */
    public void reloadSession() {
        ModStopwatchSession session = getSession();
        // A missing session shows as zero time.
        updateTime(session == null ? 0 : session.getTotalTime());
        refresh();
        applyPreferences();
    }

    public void updateTime(long time) {
        timeView.setText(StopwatchUtils.formatTime(time, formatBuilder));
    }

    public void setTime(int hours, int minutes, int seconds, int hundredths) {
        // Converts to milliseconds in long arithmetic. For example, 1 h 2 min 3 s 45 hundredths
        // gives ((60 + 2) × 60 + 3) × 1000 + 45 × 10 = 3723450.
        updateTime(((hours * 60L + minutes) * 60L + seconds) * 1000L + hundredths * 10L);
    }

    /**
     * Lists the session's laps newest first, each with its own span.
     */
    public void refresh() {
        ModStopwatchSession session = getSession();
        StringBuilder text = new StringBuilder();
        if (session != null && session.getLaps() != null) {
            // Walks from the last lap back, numbering each line i + 1, so three laps print as lap
            // 3, 2, 1. No session or no laps leave the view empty.
            for (int i = session.getLaps().size() - 1; i >= 0; i--) {
                text.append(getString(R.string.share_lap, getString(R.string.label_lap), i + 1,
                        StopwatchUtils.formatTime(session.getLaps().get(i).getTotalTime(), null)));
                text.append("\n");
            }
        }
        lapsView.setText(text);
    }

    public void applyPreferences() {
        ModStopwatchSession session = getSession();
        if (session != null) {
            // With a null session the views keep their current colours.
            timeView.setTextColor(session.getTextColor());
            lapsView.setTextColor(session.getTextColor());
        }
    }
}
