/*
 * Drives PaidDashboard under Robolectric through App.start, which resumes it and waits until
 * button00 is enabled, then checks the sound buttons, the accelerometer shake and the teardown.
 * Each test asserts on what the app played, read from the shadow SoundPool through App.played, and
 * on what it logged, read through App.logged, rather than on its fields. The shake and close tests
 * add an accelerometer to the shadow SensorManager before the start so the dashboard has a sensor
 * to listen to.
 */
package com.pelnovel.htct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.ImageButton;

import com.pelnovel.htct.premium.PaidDashboard;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The start, the sound buttons, the shake and the close of the dashboard. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    @Test
    public void startLoadsTheSoundsThenButtonsZeroToSevenPlayAndTheRestAreLocked() {
        // App.start leaves the activity resumed with the sounds loaded, so each click below plays
        // at once.
        PaidDashboard activity = App.start().get();
        assertTrue(App.logged("session started: YOUR_FLURRY_API_KEY"));
        for (String tag : new String[] {"switcherLeft", "switcherRight", "switcherTranslate"}) {
            assertTrue(tag, App.view(activity, tag).isEnabled());
        }
        // Buttons 0 to 7 map to clips one number higher: button00 plays cat_call_01 and button07
        // plays cat_call_08, while the logged static_sound_id is the index i itself.
        for (int i = 0; i < 8; i++) {
            // Clearing the pool's playback record before each click makes played() hold only this
            // click's clip, so the singleton list can match exactly.
            shadowOf(App.soundPool(activity)).clearPlayed();
            App.view(activity, String.format("button%02d", i)).performClick();
            assertEquals(Collections.singletonList(String.format("cat_call_%02d", i + 1)), App.played(activity));
            assertTrue(App.logged("event: static_sound_event {static_sound_id=" + i + "}"));
        }
        // Buttons 8 to 15 stay enabled so a tap can reach the purchase flow; without the upgrade
        // each shows its _locked drawable, for example button12 shows selector_button_12_locked.
        for (int i = 8; i < 16; i++) {
            ImageButton button = App.view(activity, String.format("button%02d", i));
            assertTrue(button.isEnabled());
            assertEquals(String.format("selector_button_%02d_locked", i), App.drawableName(button.getDrawable()));
        }
    }

    @Test
    public void shakeShowsTheBloodthirstyCatOnlyWhenStrongAndTwoSecondsApart() throws Exception {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        // The shadow manager starts with no accelerometer; adding one before App.start lets the
        // dashboard register its listener on it.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
        PaidDashboard activity = App.start().get();
        View holder = App.view(activity, "bloodthirstyHolder");

        shake(sensorManager, 30f); // strong, but within 2 s of the start
        assertEquals(View.GONE, holder.getVisibility());
        // Waits 2100 ms of real time so the later strong shake falls more than 2 s after the
        // start.
        Thread.sleep(2100);
        // A z reading equal to standard gravity, as a phone at rest reports, is below the strength
        // the dashboard needs, so nothing shows and nothing plays.
        shake(sensorManager, 9.81f); // weak
        assertEquals(View.GONE, holder.getVisibility());
        assertTrue(App.played(activity).isEmpty());

        // This strong shake is the first one past the 2 s window, so the holder shows, cat_call_06
        // plays once and the event line is logged.
        shake(sensorManager, 30f);
        assertEquals(View.VISIBLE, holder.getVisibility());
        assertEquals(Collections.singletonList("cat_call_06"), App.played(activity));
        assertTrue(App.logged("event: bloodthirsy_cat_event"));
        shake(sensorManager, 30f); // still strong, within 2 s of the last shake
        // The pool was not cleared, so a second playback would make this two.
        assertEquals(1, App.played(activity).size());
    }

    /**
     * Sends one accelerometer event with x and y at zero to every registered listener, so strength
     * here depends only on z.
     */
    private static void shake(SensorManager sensorManager, float z) {
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
                .setValues(new float[] {0f, 0f, z}).build());
    }

    @Test
    public void closeUnregistersTheSensorAndReleasesTheSounds() {
        SensorManager sensorManager = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<PaidDashboard> controller = App.start();
        // Exactly one listener after the start shows the dashboard registers on the accelerometer
        // once.
        assertEquals(1, shadowOf(sensorManager).getListeners().size());

        // Pausing and stopping must already unregister the listener, before destroy runs.
        controller.pause().stop();
        assertTrue(shadowOf(sensorManager).getListeners().isEmpty());
        // Destroy releases the sounds; App.soundPool reads SoundManager's private field by
        // reflection and gets null once the pool is dropped.
        controller.destroy();
        assertNull(App.soundPool(controller.get()));
    }
}
