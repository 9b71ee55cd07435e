/*
 * Shared billing constants; PREF_HASPURCHASED is the SharedPreferences key DashboardFragment sets
 * true after a successful purchase and reads when deciding whether to unlock buttons.
 */
package com.pelnovel.htct.billing;

public class Constants {

    public static final String BASE_KEY_1 = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    public static final String PURCHASE_TEST_SKU = "android.test.purchased";
    public static final String PURCHASE_SKU = "htct_upgrade";

    public static final String PREF_HASPURCHASED = "hasBeenPurchased";
    public static final int PUCHASE_REQUEST_ID = 1011;
    public static final boolean DEBUG = false;
    
}
