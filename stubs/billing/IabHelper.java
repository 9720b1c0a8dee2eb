/* Stand-in for the in-app billing service (not rebuilt here): setup succeeds, the inventory owns nothing and
 * a purchase flow ends unpaid with a failure result. The key handed in is not used. */
package billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

    public interface SetupListener {
        void onSetupFinished(IabResult result);
    }

    public interface InventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase purchase);
    }

    public static class AsyncInProgressException extends Exception {
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(SetupListener listener) {
        listener.onSetupFinished(new IabResult(true, "Setup successful."));
    }

    public void queryInventoryAsync(InventoryListener listener) throws AsyncInProgressException {
        listener.onQueryInventoryFinished(new IabResult(true, "Inventory refresh successful."), new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnPurchaseFinishedListener listener, String extraData) throws AsyncInProgressException {
        listener.onPurchaseFinished(new IabResult(false, "No billing service: " + sku + " not bought."), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
