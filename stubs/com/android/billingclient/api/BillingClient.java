// Stand-in for Google Play Billing's BillingClient (the 1.x API, int response codes). There is no
// store behind it: it connects, owns nothing and answers unpaid. A purchase flow it launches stays
// open until the host (a test's own call to payOpenFlow) pays for it.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int ITEM_UNAVAILABLE = 4;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    private static BillingClient openFlowClient;

    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private BillingFlowParams openFlow;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(BillingResponse.OK, new ArrayList<>(owned));
    }

    /** The stand-in store sells nothing it could describe. */
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        detailsListener.onSkuDetailsResponse(BillingResponse.ITEM_UNAVAILABLE, null);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        openFlow = params;
        openFlowClient = this;
        return BillingResponse.OK;
    }

    /** For the host (tests): the SKU of the purchase flow open now, or null. */
    public static String openFlowSku() {
        return openFlowClient != null ? openFlowClient.openFlow.getSku() : null;
    }

    /** For the host (tests) only: the user pays for the open flow; the item is owned from now on. */
    public static void payOpenFlow(String orderId) {
        BillingClient client = openFlowClient;
        openFlowClient = null;
        Purchase purchase = new Purchase(client.openFlow.getSku(), orderId);
        client.owned.add(purchase);
        client.listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
    }
}
