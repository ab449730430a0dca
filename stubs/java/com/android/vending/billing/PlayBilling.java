/*
 * Stand-in for Google Play billing (a billing service, not rebuilt): nothing is bought; only
 * markBought, a test's own call, marks an SKU as bought. It takes the public key and the debug
 * flag at set-up and reports each outcome to its listener.
 */
package com.android.vending.billing;

import java.util.LinkedHashSet;
import java.util.Set;

public class PlayBilling {
    public interface Listener {
        void onBillingFinished(boolean success, String sku);
    }

    public final String publicKey;
    public final boolean debug;
    private final Listener listener;
    private final Set<String> bought = new LinkedHashSet<>();

    public PlayBilling(String publicKey, boolean debug, Listener listener) {
        this.publicKey = publicKey;
        this.debug = debug;
        this.listener = listener;
    }

    public void markBought(String sku) {
        bought.add(sku);
    }

    public void purchase(String sku) {
        listener.onBillingFinished(bought.contains(sku), sku);
    }

    public void restorePurchases() {
        for (String sku : bought) {
            listener.onBillingFinished(true, sku);
        }
    }
}
