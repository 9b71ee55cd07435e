package com.pelnovel.htct;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;

import com.pelnovel.htct.core.SoundManager;
import com.pelnovel.htct.premium.PaidDashboard;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import roboguice.RoboGuice;

/** Starts the app as the launcher does and waits on its background work. */
public final class App {

    private App() {
    }

    /** Creates PaidDashboard, takes it to resumed and waits until the sounds have loaded. */
    public static ActivityController<PaidDashboard> start() {
        ActivityController<PaidDashboard> controller = Robolectric.buildActivity(PaidDashboard.class).setup();
        View button00 = view(controller.get(), "button00");
        waitFor(button00::isEnabled);
        return controller;
    }

    /** Idles the main looper until the condition holds, for 20 s at most. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T view(Activity activity, String tag) {
        return (T) activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    /** The resource name a drawable was loaded from, or null. */
    public static String drawableName(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        int id = shadowOf(drawable).getCreatedFromResId();
        return id == 0 ? null : RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
    }

    /** The SoundPool that the app's SoundManager plays through, or null once it is released. */
    public static SoundPool soundPool(Activity activity) {
        try {
            Field field = SoundManager.class.getDeclaredField("soundPool");
            field.setAccessible(true);
            return (SoundPool) field.get(RoboGuice.getInjector(activity).getInstance(SoundManager.class));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The names of the clips played so far, one entry a playback. */
    public static List<String> played(Activity activity) {
        SoundPool pool = soundPool(activity);
        List<String> names = new ArrayList<String>();
        for (Field field : R.raw.class.getFields()) {
            try {
                int playbacks = shadowOf(pool).getResourcePlaybacks(field.getInt(null)).size();
                names.addAll(Collections.nCopies(playbacks, field.getName()));
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        return names;
    }

    /** The cat rows (0 to 4) of the voice clips played so far, one entry a playback. */
    public static List<Integer> voiceRows(Activity activity) {
        List<Integer> rows = new ArrayList<Integer>();
        for (String name : played(activity)) {
            if (name.startsWith("cat_voice_")) {
                rows.add(Integer.parseInt(name.substring(10, 12)) - 1);
            }
        }
        return rows;
    }

    /** Whether the analytics stand-in logged a line that holds text. */
    public static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
