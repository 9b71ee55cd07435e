/*
 * Stand-in for the app store's in-app billing service, which is not rebuilt here. It keeps only
 * the members the app calls and answers unpaid: nothing is owned and no purchase goes through.
 * Only a test's own call to setOwnedForTest can make it answer bought.
 */
package com.android.vending.billing;

import java.util.HashSet;
import java.util.Set;

public final class BillingStore {

    private static final Set<String> owned = new HashSet<String>();

    private BillingStore() {
    }

    /** Asks the store to buy sku; true when the purchase went through. */
    public static synchronized boolean purchase(String sku) {
        return owned.contains(sku);
    }

    /** Asks the store whether sku was bought before. */
    public static synchronized boolean isOwned(String sku) {
        return owned.contains(sku);
    }

    /** For tests only: makes the store answer bought (or unpaid again) for sku. */
    public static synchronized void setOwnedForTest(String sku, boolean isOwned) {
        if (isOwned) {
            owned.add(sku);
        } else {
            owned.remove(sku);
        }
    }
}
