/*
 * Exercises the translate button: a tap starts recording, the app samples the recorder's
 * amplitude, then plays voice clips and brings back the cat image. The Microphone shadow replaces
 * MediaRecorder so a test sets the loudness through loudUntil and makes start fail through busy.
 * Each test registers itself on the app's bus and keeps the timeRecorded of the
 * PlayTranslatedSoundEvent, which stays -1 until the app reports a translation, so a wait on
 * timeRecorded >= 0 marks the end of recording. Timings here run on real time, so the tests sleep
 * and poll with App.waitFor.
 */
package com.pelnovel.htct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.media.MediaRecorder;
import android.view.View;
import android.widget.ImageView;

import com.pelnovel.htct.core.BusHolder;
import com.pelnovel.htct.core.events.PlayTranslatedSoundEvent;
import com.pelnovel.htct.premium.PaidDashboard;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

import roboguice.RoboGuice;

/** Record, translate and stop; the microphone hears what loudUntil says. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TranslateTest.Microphone.class)
public class TranslateTest {

    /** Robolectric's recorder, with a voice until loudUntil and silence after it. */
    @Implements(MediaRecorder.class)
    public static class Microphone extends ShadowMediaRecorder {
        /**
         * Volatile so a value written by the test is seen by reads on any thread.
         */
        static volatile long loudUntil;
        static volatile boolean busy;

        @Implementation
        protected int getMaxAmplitude() {
            // Loud while the wall clock is before loudUntil and silent after it, so 0 means
            // silence from the first sample and Long.MAX_VALUE means a voice that never ends.
            return System.currentTimeMillis() < loudUntil ? 10000 : 0;
        }

        /** A busy microphone fails to start, as a device's does. */
        @Implementation
        protected void start() {
            if (busy) {
                throw new IllegalStateException("start failed");
            }
            super.start();
        }

        /** A device's recorder refuses to stop when it is not recording. */
        @Implementation
        protected void stop() {
            // A test fails here if the app stops a recorder that is not in the recording state.
            if (getState() != STATE_RECORDING) {
                throw new IllegalStateException("not recording");
            }
            super.stop();
        }
    }

    private ActivityController<PaidDashboard> controller;
    private PaidDashboard activity;
    /**
     * -1 means no translation yet; volatile because the bus event may arrive off the thread that
     * polls it.
     */
    private volatile long timeRecorded = -1;

    @Before
    public void start() {
        Microphone.busy = false;
        controller = App.start();
        activity = controller.get();
        // Registering on the same BusHolder the app uses delivers its PlayTranslatedSoundEvent to
        // onTranslation.
        RoboGuice.getInjector(activity).getInstance(BusHolder.class).register(this);
    }

    @Subscribe
    public void onTranslation(PlayTranslatedSoundEvent event) {
        timeRecorded = event.timeRecorded;
    }

    @Test
    public void silenceFromTheStartSaysNoSoundDetectedAndPlaysNothing() {
        // Silence from the first sample: the app must give up, show the no-sound toast and post no
        // event.
        Microphone.loudUntil = 0;
        App.view(activity, "switcherTranslate").performClick();
        assertImage("catImage", "screen_status_recording");
        // The toast comes only after the app's silence check, so the test polls for it.
        App.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.no_sound_detected), ShadowToast.getTextOfLatestToast());
        assertImage("catImage", "screen_status_voice_00");
        assertEquals(-1, timeRecorded);
        assertTrue(App.played(activity).isEmpty());
    }

    @Test
    public void speechThenSilencePlaysOneClipPerSecondThenTheCatComesBack() {
        Microphone.loudUntil = System.currentTimeMillis() + 1500;
        App.view(activity, "switcherTranslate").performClick();
        App.waitFor(() -> timeRecorded >= 0);
        // Over 3500 ms although the voice lasted about 1.5 s, so recording runs on for at least
        // about 2 s past the end of the voice before it stops.
        assertTrue(timeRecorded > 3500);
        assertImage("catImage", "screen_status_translating");
        assertBackground("selector_stop");

        App.waitFor(() -> "selector_record".equals(App.drawableName(translateButton().getBackground())));
        assertImage("catImage", "screen_status_voice_00");
        // One clip per whole recorded second: for example timeRecorded 3700 gives 3 voice clips.
        assertEquals((int) (timeRecorded / 1000), App.voiceRows(activity).size());
        assertTrue(App.logged("event: translate_event"));
    }

    @Test
    public void secondTapEndsTheRecordingAndStopEndsThePlayback() throws Exception {
        // A voice that never ends, so only the second tap or the time limit can end the recording.
        Microphone.loudUntil = Long.MAX_VALUE;
        App.view(activity, "switcherTranslate").performClick();
        // About 2.5 s of recording before the second tap, so timeRecorded must stay under the
        // 12000 ms limit.
        Thread.sleep(2500);
        App.view(activity, "switcherTranslate").performClick();
        App.waitFor(() -> timeRecorded >= 0);
        assertTrue(timeRecorded < 12000);
        assertBackground("selector_stop");

        // Tapping the stop background ends playback at once: the image goes back to cat 0 and the
        // background back to record.
        translateButton().performClick();
        assertImage("catImage", "screen_status_voice_00");
        assertBackground("selector_record");
        Thread.sleep(1500);
        // A condition that is already true idles the main looper once, running any clip work that
        // came due during the sleep.
        App.waitFor(() -> true);
        // Fewer clips than whole recorded seconds shows playback stopped before its end.
        assertTrue(App.voiceRows(activity).size() < timeRecorded / 1000);
    }

    @Test
    public void recordingEndsAfterTwelveSeconds() {
        Microphone.loudUntil = Long.MAX_VALUE;
        App.view(activity, "switcherTranslate").performClick();
        App.waitFor(() -> timeRecorded >= 0);
        // With the voice never ending, the recording stops on its own between 12 and 14 s.
        assertTrue(timeRecorded > 12000 && timeRecorded < 14000);
        // Stops the playback so no clips run on past the test.
        translateButton().performClick();
    }

    @Test
    public void aBusyMicrophoneLeavesTheButtonReadyToRecordAgain() {
        // start throws; the app must still post the translation event and return the button to its
        // record background.
        Microphone.busy = true;
        Microphone.loudUntil = 0;
        translateButton().performClick();
        App.waitFor(() -> timeRecorded >= 0);
        App.waitFor(() -> "selector_record".equals(App.drawableName(translateButton().getBackground())));
        Microphone.busy = false;
        // With the microphone free again the next tap records, shown by the recording image, and
        // the tap after it ends the recording.
        translateButton().performClick();
        assertImage("catImage", "screen_status_recording");
        translateButton().performClick();
        App.waitFor(() -> "screen_status_voice_00".equals(
                App.drawableName(((ImageView) App.view(activity, "catImage")).getDrawable())));
    }

    @Test
    public void closingTheAppDuringPlaybackEndsTheTranslation() {
        Microphone.loudUntil = System.currentTimeMillis() + 1500;
        translateButton().performClick();
        App.waitFor(() -> timeRecorded >= 0);
        // The close comes after the translation event, and the test then waits for a
        // random_voice_event log line.
        controller.pause().stop().destroy();
        App.waitFor(() -> App.logged("event: random_voice_event"));
    }

    @Test
    public void closingTheAppDuringASilentRecordingShowsNothing() throws Exception {
        Microphone.loudUntil = 0;
        translateButton().performClick();
        controller.pause().stop().destroy();
        // 4.5 s of real time lets the silent recording run out; with the activity destroyed no
        // toast may follow.
        Thread.sleep(4500);
        App.waitFor(() -> true);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closingTheAppDuringARecordingPlaysNothing() throws Exception {
        Microphone.loudUntil = System.currentTimeMillis() + 1500;
        translateButton().performClick();
        controller.pause().stop().destroy();
        // The translation event may still arrive after destroy; 1.5 s more lets a first clip come
        // due, and none may be logged.
        App.waitFor(() -> timeRecorded >= 0);
        Thread.sleep(1500);
        App.waitFor(() -> true);
        assertFalse(App.logged("event: random_voice_event"));
    }

    private View translateButton() {
        return App.view(activity, "switcherTranslate");
    }

    private void assertImage(String tag, String drawable) {
        // Compares resource names, so the check does not depend on drawable instances.
        assertEquals(drawable, App.drawableName(((ImageView) App.view(activity, tag)).getDrawable()));
    }

    private void assertBackground(String drawable) {
        assertEquals(drawable, App.drawableName(translateButton().getBackground()));
    }
}
