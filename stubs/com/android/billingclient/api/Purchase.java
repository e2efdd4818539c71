// Stand-in for Google Play Billing's Purchase (1.x API): an owned item and its order.
package com.android.billingclient.api;

import java.util.List;

public final class Purchase {

    private final String sku;
    private final String orderId;

    Purchase(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public static final class PurchasesResult {
        /**
         * No getResponseCode here, unlike the library's PurchasesResult.
         */
        private final int responseCode;
        private final List<Purchase> purchasesList;

        PurchasesResult(int responseCode, List<Purchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
