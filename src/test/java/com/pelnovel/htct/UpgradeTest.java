/*
 * Checks the locked buttons 8 to 15 against BillingStore, whose answer each test sets with
 * setOwnedForTest. Tapping button08 buys and tapping button15 restores; the outcome is read from
 * the button drawables, the PREF_HASPURCHASED preference and the latest toast.
 */
package com.pelnovel.htct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.ImageButton;

import com.android.vending.billing.BillingStore;
import com.pelnovel.htct.billing.Constants;
import com.pelnovel.htct.premium.PaidDashboard;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** The locked buttons 8 to 15 and the store's answers. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    @After
    public void storeAnswersUnpaidAgain() {
        // Runs even when an assertion fails, so a bought answer cannot leak into the next test.
        BillingStore.setOwnedForTest(Constants.PURCHASE_SKU, false);
    }

    @Test
    public void unpaidTapOnALockedButtonKeepsThemLockedAndPlaysNothing() {
        PaidDashboard activity = App.start().get();
        // With the store unpaid the purchase is refused, so nothing is stored, every drawable
        // keeps _locked and the tap plays no clip.
        App.view(activity, "button08").performClick();
        assertFalse(purchaseStored(activity));
        assertLocked(activity, true);
        assertTrue(App.played(activity).isEmpty());
    }

    @Test
    public void unpaidRestoreSaysNothingToRestore() {
        PaidDashboard activity = App.start().get();
        // The store owns nothing, so the restore toast reads nothing_to_restore and the buttons
        // stay locked.
        App.view(activity, "button15").performClick();
        assertEquals(activity.getString(R.string.nothing_to_restore), ShadowToast.getTextOfLatestToast());
        assertLocked(activity, true);
    }

    @Test
    public void boughtUnlocksTheButtonsAndIsRememberedAtTheNextStart() {
        BillingStore.setOwnedForTest(Constants.PURCHASE_SKU, true);
        ActivityController<PaidDashboard> controller = App.start();
        PaidDashboard activity = controller.get();
        // The first tap buys and unlocks; the second tap on the same button then plays
        // cat_call_09, one number above its index as for buttons 0 to 7.
        App.view(activity, "button08").performClick();
        assertTrue(purchaseStored(activity));
        assertLocked(activity, false);
        App.view(activity, "button08").performClick();
        assertEquals(Collections.singletonList("cat_call_09"), App.played(activity));
        controller.pause().stop().destroy();

        // The store now answers unpaid, so the buttons staying unlocked at the next start can come
        // only from the stored preference.
        BillingStore.setOwnedForTest(Constants.PURCHASE_SKU, false);
        assertLocked(App.start().get(), false);
    }

    @Test
    public void boughtRestoreSaysRestoredAndUnlocks() {
        BillingStore.setOwnedForTest(Constants.PURCHASE_SKU, true);
        PaidDashboard activity = App.start().get();
        App.view(activity, "button15").performClick();
        assertEquals(activity.getString(R.string.purchase_restored), ShadowToast.getTextOfLatestToast());
        assertLocked(activity, false);
    }

    private static boolean purchaseStored(PaidDashboard activity) {
        // Reads the same injected SharedPreferences the app writes, with false when the key is
        // absent.
        return RoboGuice.getInjector(activity).getInstance(SharedPreferences.class)
                .getBoolean(Constants.PREF_HASPURCHASED, false);
    }

    private static void assertLocked(PaidDashboard activity, boolean locked) {
        for (int i = 8; i < 16; i++) {
            ImageButton button = App.view(activity, String.format("button%02d", i));
            // For example i = 9 expects selector_button_09_locked when locked and
            // selector_button_09 when not.
            assertEquals(String.format("selector_button_%02d", i) + (locked ? "_locked" : ""),
                    App.drawableName(button.getDrawable()));
        }
    }
}
