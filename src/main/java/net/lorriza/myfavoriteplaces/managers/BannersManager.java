/*
 * Shows or removes a banner ad depending on whether the premium upgrade was bought. The status
 * starts unknown (null). manage works it out once through BillingManager, then either loads the ad
 * or detaches the view from its parent LinearLayout.
 */
package net.lorriza.myfavoriteplaces.managers;

import android.content.Context;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class BannersManager {

    private Context context;
    private Boolean premium;

    private static BannersManager instance;

    private BannersManager(Context context) {
        this.context = context;
        premium = null;
    }

    private BannersManager(Context context, Boolean premium) {
        this.context = context;
        this.premium = premium;
    }

    public Boolean getPremium(){
        return this.premium;
    }

    /**
     * The first call creates and keeps a singleton with unknown status and returns it. Later calls
     * return a new manager seeded with whatever status the singleton holds at that moment.
     */
    public static BannersManager builder(Context context) {
        if (instance == null) {
            instance = new BannersManager(context);
            return instance;
        } else {
            return new BannersManager(context, instance.getPremium());
        }
    }

    public void manage(final AdView mAdView) {

        if (premium == null) {
            final BillingManager billingManager = BillingManager.getInstance(context);
            // If the billing client is already connected or setup fails, connect does not call
            // back, and the ad view is left as it is.
            billingManager.connect(new BillingManager.ConnectedCallback() {
                @Override
                public void connected() {
                    // The result is cached on this instance, so later manage calls on it skip
                    // billing.
                    premium = billingManager.isPremiumBuy();
                    if (premium) {
                        removeAdView(mAdView);
                    } else {
                        initAdView(mAdView);
                    }
                }
            });
        } else if (this.premium) {
            removeAdView(mAdView);
        } else {
            initAdView(mAdView);
        }

    }

    private void initAdView(AdView mAdView) {
        MobileAds.initialize(context, "ca-app-pub-0000000000000000/0000000000");
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
    }

    /**
     * The ad view's parent must be a LinearLayout, or the cast throws ClassCastException.
     */
    private void removeAdView(AdView mAdView) {
        ((LinearLayout) mAdView.getParent()).removeView(mAdView);
    }

}
