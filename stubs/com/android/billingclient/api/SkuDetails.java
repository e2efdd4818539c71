// Stand-in for Google Play Billing's SkuDetails: the stand-in store describes no item.
package com.android.billingclient.api;

public final class SkuDetails {

    private SkuDetails() {
    }
}
