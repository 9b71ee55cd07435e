/*
 * Runs the dashboard screen and turns device shakes into a cat animation plus sound. onCreate
 * loads the layout, sends volume keys to the music stream, registers an accelerometer listener and
 * prepares a scale-up animation whose listener shows the holder on start and hides it on end. Each
 * sensor reading updates a smoothed change in total acceleration; above 13, and more than two
 * seconds after the last shake, it shows the holder, animates the image and asks SoundManager to
 * play the bloodthirsty sound. The listener is registered in onCreate and onResume and removed in
 * onStop, and onDestroy releases the sound manager.
 */
package com.pelnovel.htct.core;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnovel.htct.R;
import com.pelnovel.htct.billing.PurchaseManager;
import com.google.inject.Inject;

import roboguice.activity.RoboFragmentActivity;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class Dashboard extends RoboFragmentActivity {

    @Inject
    SoundManager soundManager;
    // Injecting it creates the purchase manager, which answers the locked buttons.
    @Inject
    PurchaseManager purchaseManager;
    @InjectView(tag = "bloodthirsty")
    ImageView catShake;
    
    @InjectView(tag="bloodthirstyHolder")
    LinearLayout catShakeHolder;
    
    /**
     * Fetched in onCreate; onResume and onStop depend on it being set first.
     */
    SensorManager sensorManager;

    // acceleration apart from gravity
    private float mAccel;
    // current acceleration including gravity
    private float mAccelCurrent;
    // last acceleration including gravity
    private float mAccelLast;
    /**
     * Starts at creation time, so no shake can fire during the first two seconds on screen.
     */
    private long lastShookTime;
    private Animation animation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        lastShookTime = System.currentTimeMillis();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(mSensorListener, sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
        mAccel = 0.00f;
        // Both start at gravity so the first reading of a phone at rest gives a delta near zero
        // instead of a jump of about 9.8.
        mAccelCurrent = SensorManager.GRAVITY_EARTH;
        mAccelLast = SensorManager.GRAVITY_EARTH;

        animation = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                Ln.d("Starting animation");
                catShakeHolder.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Ln.d("Ending animation");
                catShakeHolder.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases sound resources before the activity is torn down.
        soundManager.cleanup();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(mSensorListener, sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    @Override
    protected void onStop() {
        // Removed in onStop rather than onPause, so shakes are still detected while the screen is
        // partly covered.
        sensorManager.unregisterListener(mSensorListener);
        super.onStop();
    }

    private final SensorEventListener mSensorListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent se) {
            float x = se.values[0];
            float y = se.values[1];
            float z = se.values[2];
            mAccelLast = mAccelCurrent;
            // Magnitude of the acceleration vector; a device lying still reads about 9.8.
            mAccelCurrent = (float) Math.sqrt(x * x + y * y + z * z);
            float delta = mAccelCurrent - mAccelLast;
            // Keeps 90 percent of the old value and adds the new change; for example mAccel 10
            // with magnitude going from 9.8 to 14.8 gives delta 5 and mAccel = |9 + 5| = 14, which
            // passes the threshold below.
            mAccel = Math.abs(mAccel * 0.9f + delta); // perform low-cut filter

            if (mAccel > 13) {
                // Debounces shakes to at most one every 2000 ms, since one shake produces many
                // readings above the threshold.
                if (System.currentTimeMillis() - lastShookTime > 2000) {
                    Ln.d("Shake");
                    lastShookTime = System.currentTimeMillis();
                    // Shown before the animation starts so the image's container is already
                    // visible on the first frame.
                    catShakeHolder.setVisibility(View.VISIBLE);
                    catShake.startAnimation(animation);
                    soundManager.playBloodthirsty();
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

}
