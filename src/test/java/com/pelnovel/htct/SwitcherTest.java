/*
 * Checks which cat image the switcher buttons show and which voice row a tap on the cat plays,
 * reading the image's resource name and the rows from the played clip names. switchTo clicks,
 * checks the image and, for cats 0 to 4, clears the pool's record and taps once so exactly that
 * cat's row must sound; cat 5 picks a row at random and gets its own test.
 */
package com.pelnovel.htct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.android.vending.billing.BillingStore;
import com.pelnovel.htct.billing.Constants;
import com.pelnovel.htct.premium.PaidDashboard;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The cat switcher and a tap on the cat. */
@RunWith(RobolectricTestRunner.class)
public class SwitcherTest {

    @Test
    public void tapOnTheCatPlaysOneClipOfItsRow() {
        PaidDashboard activity = App.start().get();
        App.view(activity, "catImage").performClick();
        // Cat 0 shows after the start, so one tap yields exactly one voice clip from row 0.
        assertEquals(Collections.singletonList(0), App.voiceRows(activity));
        assertTrue(App.logged("event: random_voice_event"));
    }

    @Test
    public void withoutTheUpgradeRightCyclesTheFirstThreeCatsAndLeftWrapsToTheLast() {
        PaidDashboard activity = App.start().get();
        // Without the upgrade right cycles 0, 1, 2, 0, while left from 0 wraps to 5 and then steps
        // down to 4; right from 4 returns to 0 rather than going on to 5.
        assertCat(activity, 0);
        switchTo(activity, "switcherRight", 1);
        switchTo(activity, "switcherRight", 2);
        switchTo(activity, "switcherRight", 0);
        switchTo(activity, "switcherLeft", 5);
        switchTo(activity, "switcherLeft", 4);
        switchTo(activity, "switcherRight", 0);
    }

    @Test
    public void withTheUpgradeRightReachesEveryCat() {
        // The store's answer is static, so the finally resets it to unpaid or it would carry into
        // later tests.
        BillingStore.setOwnedForTest(Constants.PURCHASE_SKU, true);
        try {
            PaidDashboard activity = App.start().get();
            // This tap asks the store to buy; with the store answering bought, cats 3 to 5 become
            // reachable by the right button.
            App.view(activity, "button08").performClick();
            for (int cat : new int[] {1, 2, 3, 4, 5, 0}) {
                switchTo(activity, "switcherRight", cat);
            }
        } finally {
            BillingStore.setOwnedForTest(Constants.PURCHASE_SKU, false);
        }
    }

    @Test
    public void theRandomCatDrawsFromAllFiveRows() {
        PaidDashboard activity = App.start().get();
        switchTo(activity, "switcherLeft", 5);
        // Two hundred taps make missing one of the five rows by chance very unlikely; comparing
        // sets ignores order and repeats.
        for (int i = 0; i < 200; i++) {
            App.view(activity, "catImage").performClick();
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(0, 1, 2, 3, 4)),
                new HashSet<Integer>(App.voiceRows(activity)));
    }

    /** Taps the switcher button, then checks the image and, below the random cat 5, the row a tap on the cat plays. */
    private static void switchTo(PaidDashboard activity, String button, int cat) {
        App.view(activity, button).performClick();
        assertCat(activity, cat);
        if (cat < 5) {
            shadowOf(App.soundPool(activity)).clearPlayed();
            App.view(activity, "catImage").performClick();
            assertEquals(Collections.singletonList(cat), App.voiceRows(activity));
        }
    }

    private static void assertCat(PaidDashboard activity, int cat) {
        ImageView image = App.view(activity, "catImage");
        // The resource name carries the cat in two digits, for example cat 5 gives
        // screen_status_voice_05.
        assertEquals(String.format("screen_status_voice_%02d", cat), App.drawableName(image.getDrawable()));
    }
}
