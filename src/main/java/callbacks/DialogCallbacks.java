package callbacks;

import android.content.Context;
import android.os.Bundle;

/**
 * Implemented by the activities that host the app's dialogs. Each dialog reports its buttons,
 * cancelling and dismissal through these callbacks with its dialog id and params.
 */
public interface DialogCallbacks {

    void onDialogPositive(int dialogId, Bundle extras);

    void onDialogNegative(int dialogId, Bundle extras);

    void onDialogNeutral(int dialogId, Bundle extras);

    void onDialogDismissed(int dialogId, Bundle extras);

    Context getContext();
}
