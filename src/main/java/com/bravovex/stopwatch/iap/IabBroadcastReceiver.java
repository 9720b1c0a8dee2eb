/*
 * Forwards each received broadcast to the listener given at construction, passing on neither the
 * context nor the intent.
 */
package com.bravovex.stopwatch.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Broadcast receiver that notifies its listener of every broadcast it receives.
 */
public class IabBroadcastReceiver extends BroadcastReceiver {

    public interface Listener {
        void onBroadcast();
    }

    private final Listener listener;

    public IabBroadcastReceiver(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constructor accepts null, so a receiver built without a listener silently drops
        // every broadcast.
        if (listener != null) {
            listener.onBroadcast();
        }
    }

}
