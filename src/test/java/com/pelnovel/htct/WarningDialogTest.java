/*
 * Checks that the warning dialog appears on a first start, closes on its okay button, stays away
 * at the next start in the same test and opens again from the warning icon. shownDialog polls for
 * the fragment tagged dialog and asserts that its dialog is showing.
 */
package com.pelnovel.htct;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.DialogFragment;

import com.pelnovel.htct.premium.PaidDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class WarningDialogTest {

    @Test
    public void shownOnTheFirstStartOnlyThenFromTheIconAndOkayClosesIt() {
        ActivityController<PaidDashboard> first = App.start();
        Dialog dialog = shownDialog(first.get());
        dialog.findViewById(R.id.warning_okay).performClick();
        // The dialog may close only after the looper runs, so the test polls instead of checking
        // at once.
        App.waitFor(() -> !dialog.isShowing());
        first.pause().stop().destroy();

        PaidDashboard second = App.start().get();
        // The second start finds the first start's state, so no fragment tagged dialog is added on
        // its own.
        assertNull(second.getSupportFragmentManager().findFragmentByTag("dialog"));
        App.view(second, "warning").performClick();
        shownDialog(second);
    }

    private static Dialog shownDialog(PaidDashboard activity) {
        // The fragment is added through the looper, so the helper polls before reading it.
        App.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }
}
