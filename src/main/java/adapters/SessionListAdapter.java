/*
 * Binds a list of saved sessions to list rows: each row shows a session's name and its total time,
 * formatted by StopwatchUtils. Taps on the row and on its delete control go to the
 * SessionListListener, carrying that row's session. The adapter keeps the caller's list reference
 * rather than a copy, so setSessions is the way to swap the data and redraw.
 */
package adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovex.stopwatch.R;
import com.bravovex.stopwatch.model.ModStopwatchSession;

import java.util.List;

import callbacks.SessionListListener;
import stopwatch.util.StopwatchUtils;

/**
 * The saved sessions list: one row a session with its name and total time. A tap on the row opens
 * the session and the delete control asks to delete it, both through the listener.
 */
public class SessionListAdapter extends RecyclerView.Adapter<SessionListAdapter.ViewHolder> {

    /**
     * May be null, which getItemCount treats as an empty list.
     */
    private List<ModStopwatchSession> sessions;
    private final SessionListListener listener;

    public SessionListAdapter(List<ModStopwatchSession> sessions, SessionListListener listener) {
        this.sessions = sessions;
        this.listener = listener;
    }

    public void setSessions(List<ModStopwatchSession> sessions) {
        this.sessions = sessions;
        // Redraws every row, since nothing tells which sessions changed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ModStopwatchSession session = sessions.get(position);
        holder.nameView.setText(session.getName());
        holder.timeView.setText(StopwatchUtils.formatTime(session.getTotalTime(), null));
        // Listeners are set again on every bind because holders are reused for other positions.
        // The captured session makes each tap report the session the row shows now.
        holder.itemView.setOnClickListener(v -> listener.onSessionClick(session));
        holder.deleteView.setOnClickListener(v -> listener.onSessionDeleteRequested(session));
    }

    @Override
    public int getItemCount() {
        return sessions == null ? 0 : sessions.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView timeView;
        final View deleteView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvSessionName);
            timeView = itemView.findViewById(R.id.tvSessionTime);
            deleteView = itemView.findViewById(R.id.btnDeleteSession);
        }
    }
}
