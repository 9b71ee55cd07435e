package com.pelnovel.htct;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelnovel.htct.premium.PaidDashboard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: PaidDashboard under Robolectric, the app's host here, as the launcher starts it.
 * It waits until the sounds have loaded, prints what the screen shows and closes the app.
 * Run it with the README's start command; the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        ActivityController<PaidDashboard> controller = App.start();
        System.out.println("== " + controller.get().getTitle() + ": the dashboard");
        print(controller.get().getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== the warning dialog");
            print(dialog.getWindow().getDecorView());
        }
        controller.pause().stop().destroy();
    }

    private static void print(View view) {
        if (view.getTag() != null || (view instanceof TextView && view.isShown())) {
            StringBuilder line = new StringBuilder();
            line.append(view.getTag() != null ? view.getTag() : view.getClass().getSimpleName());
            line.append(view.isShown() ? ": visible" : ": hidden").append(view.isEnabled() ? ", enabled" : ", disabled");
            if (view instanceof ImageView) {
                line.append(", image ").append(App.drawableName(((ImageView) view).getDrawable()));
            }
            if (view instanceof TextView) {
                line.append(", background ").append(App.drawableName(view.getBackground()));
                line.append(", text \"").append(((TextView) view).getText()).append('"');
            }
            System.out.println(line);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
