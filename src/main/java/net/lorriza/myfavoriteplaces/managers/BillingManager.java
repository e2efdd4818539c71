/*
 * Wraps the Play Billing client for one in-app upgrade product and records its purchase in a
 * private file holding an order id. A single shared instance comes from getInstance, and connect
 * must succeed before the client is queried. onPurchasesUpdated writes order ids to the file, and
 * isPremiumBuy checks the stored id against the purchases the client returns.
 */
package net.lorriza.myfavoriteplaces.managers;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    public interface ConnectedCallback {
        void connected();
    }

    private static final String FILE_REGISTER = "register";
    private static final String SKU_NAME = "premium_upgrade_favorite_places";
    private static BillingManager billingManager;

    private final BillingClient billingClient;
    private final Context context;
    private boolean connected = false;

    public boolean isConnected() {
        return connected;
    }

    private BillingManager(Context context) {
        this.context = context;
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
    }

    /**
     * The first caller's context is kept for the singleton's lifetime and is used to reach the
     * register file.
     */
    public static BillingManager getInstance(Context context) {
        if (billingManager == null) {
            billingManager = new BillingManager(context);
        }
        return billingManager;
    }

    /**
     * The callback runs only after a successful setup. When already connected, or when setup
     * fails, nothing is called back.
     */
    public void connect(final ConnectedCallback connectedCallback) {
        if (!connected) {
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(int responseCode) {
                    if (responseCode == BillingClient.BillingResponse.OK) {
                        connected = true;
                        connectedCallback.connected();
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    connected = false;
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, @Nullable List<Purchase> purchases) {
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (SKU_NAME.equals(purchase.getSku())) {
                    writeRegister(purchase.getOrderId());
                }
            }
        }
    }

    /**
     * Starts from the file: a non-empty register means premium. If the client lists purchases,
     * only the first is checked. It must be the upgrade product, and its order id must match the
     * register, or it is written there when none exists. For example, register "A" with first
     * order "B" gives false, and an empty list keeps the file's answer.
     */
    public boolean isPremiumBuy() {
        String register = readRegister();
        boolean premium = register != null && !register.isEmpty();
        Purchase.PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        List<Purchase> pList = queryPurchases.getPurchasesList();
        if (pList != null && !pList.isEmpty()) {
            Purchase purchase = pList.get(0);
            premium = SKU_NAME.equals(purchase.getSku());
            if (premium) {
                if (register == null) {
                    writeRegister(purchase.getOrderId());
                } else if (!register.equals(purchase.getOrderId())) {
                    premium = false;
                }
            }
        }
        return premium;
    }

    /**
     * Asks asynchronously for details of the single upgrade product and passes the result to the
     * listener.
     */
    public void loadSkus(final SkuDetailsResponseListener listener) {
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_NAME);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    /**
     * True only means the purchase screen was launched; the outcome arrives later through
     * onPurchasesUpdated.
     */
    public boolean buy(Activity activity) {
        boolean succesfull = false;
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(SKU_NAME)
                .setType(BillingClient.SkuType.INAPP)
                .build();
        int responseCode = billingClient.launchBillingFlow(activity, flowParams);
        if (responseCode == BillingClient.BillingResponse.OK) {
            succesfull = true;
        }
        return succesfull;
    }

    /**
     * Returns the file's first line, or null when the file is missing, unreadable or that line is
     * empty.
     */
    public String readRegister() {
        String ret = null;
        try (BufferedReader inputStream = new BufferedReader(new InputStreamReader(this.context.openFileInput(FILE_REGISTER)))) {
            ret = inputStream.readLine();
        } catch (IOException e) {
            ret = null;
        }
        return ret != null && !ret.isEmpty() ? ret : null;
    }

    /**
     * Uses the platform default charset. MODE_PRIVATE replaces earlier content, and write errors
     * are ignored.
     */
    private void writeRegister(String register) {
        try (FileOutputStream outputStream = this.context.openFileOutput(FILE_REGISTER, Context.MODE_PRIVATE)) {
            outputStream.write(register.getBytes());
        } catch (IOException e) {
        }
    }

}
