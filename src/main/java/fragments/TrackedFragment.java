/*
 * Base fragment that writes a StopwatchLog entry at each of onCreate, onResume, onPause and
 * onDestroy. Each entry comes after the framework's own handling; subclasses only supply a name.
 */
package fragments;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import stopwatch.util.StopwatchLog;

/**
 * A fragment that logs its lifecycle under its name, as ActivityDefault does for activities.
 */
public abstract class TrackedFragment extends Fragment {

    /**
     * Each subclass returns a fixed name, as SessionFragment returns its class name.
     */
    public abstract String getFragmentName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StopwatchLog.logFragmentMethod(this, "onCreate");
    }

    @Override
    public void onResume() {
        super.onResume();
        StopwatchLog.logFragmentMethod(this, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        StopwatchLog.logFragmentMethod(this, "onPause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        StopwatchLog.logFragmentMethod(this, "onDestroy");
    }
}
