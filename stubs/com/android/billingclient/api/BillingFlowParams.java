// Stand-in for Google Play Billing's BillingFlowParams (1.x API): the item to buy and its type.
package com.android.billingclient.api;

public final class BillingFlowParams {

    private final String sku;
    /**
     * Unlike the library's class, no getSkuType reads this back.
     */
    private final String skuType;

    private BillingFlowParams(String sku, String skuType) {
        this.sku = sku;
        this.skuType = skuType;
    }

    public String getSku() {
        return sku;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String sku;
        private String skuType;

        public Builder setSku(String sku) {
            this.sku = sku;
            return this;
        }

        public Builder setType(String skuType) {
            this.skuType = skuType;
            return this;
        }

        public BillingFlowParams build() {
            return new BillingFlowParams(sku, skuType);
        }
    }
}
