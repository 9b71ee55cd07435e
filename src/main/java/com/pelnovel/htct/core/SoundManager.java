/*
 * Plays cat sounds from an Android SoundPool, and the app's event bus drives it. The instance is
 * injected and must then have register called so that bus events arrive. It must also have
 * initSounds called, which loads every clip, before anything plays; cleanup releases the pool
 * again. Sixteen fixed clips are played by index. Voice clips sit in a grid of 5 rows by 3
 * columns, and the row is picked by an offset that the left and right switch events cycle through
 * 0 to 5. A translation runs as a background task that plays one random voice clip per second, and
 * EndedTranslatingEvent both reports its end and cancels it.
 */
package com.pelnovel.htct.core;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.SparseIntArray;

import com.pelnovel.htct.R;
import com.pelnovel.htct.core.events.EndedTranslatingEvent;
import com.pelnovel.htct.core.events.PlayTranslatedSoundEvent;
import com.pelnovel.htct.core.events.SwitchLeftEvent;
import com.pelnovel.htct.core.events.SwitchRightEvent;
import com.flurry.android.FlurryAgent;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import roboguice.util.Ln;

/**
 * Guice hands the same instance to every injection site, so offset, the pool and any running
 * translation task are shared by all callers.
 */
@Singleton
public class SoundManager {

  /**
   * Guice fills this field after the constructor returns, so it is still null inside the
   * constructor; register and the event handlers rely on it.
   */
  @Inject
  BusHolder bus;

  private Context context;
  private SoundPool soundPool;
  /**
   * Voice clip IDs: the first index is the row that offset selects (0 to 4), the second is one of
   * three voice columns, and each cell maps keys 0 to size minus 1 to SoundPool sound IDs.
   */
  private SparseIntArray[][] catMap;
  /**
   * Sound IDs of the sixteen fixed clips, keyed 0 to 15 in load order; cleanup clears it.
   */
  private SparseIntArray soundPoolMap;
  /** Maps each static sound's key to the stream ID of its last play, which stopSound stops. */
  private SparseIntArray staticStreamMap = new SparseIntArray();
  private AudioManager audioManager;
  /**
   * Ranges over 0 to 5: values 0 to 4 pick that row of catMap, and 5 means a random row for each
   * sound.
   */
  private int offset = 0;
  /**
   * The translation task now running, or null once it has ended, been cancelled or been replaced.
   */
  private AsyncTask<Void, Void, Void> translateTask;
  /**
   * Set by register and reset only in finalize, so repeated register calls subscribe once.
   */
  private boolean isRegistered = false;
  /**
   * Stream ID of the last voice clip started by playRandomVoiceSound or a translation task; -1
   * until the first such play.
   */
  int soundPlaying = -1;

  /**
   * The constructor only keeps the context, and Guice may call it even though it is private.
   */
  @Inject
  private SoundManager(final Context context) {

    this.context = context;

  }

  public void register() {

    // The flag lets screens call register freely; only the first call reaches the bus.
    if(!isRegistered) {

      bus.register(this);
      isRegistered = true;

    }

  }

  /**
   * Steps offset down and wraps from 0 to 5, for example 1 to 0, then 5, then 4.
   */
  @Subscribe
  public void onReduceOffset(SwitchLeftEvent event) {

    if(offset == 0) {

      offset = 5;

    } else {

      offset--;

    }

  }

  /**
   * Steps offset up and wraps from 5 to 0, for example 4 to 5, then 0, then 1.
   */
  @Subscribe
  public void onIncreaseOffset(SwitchRightEvent event) {

    if(offset == 5) {

      offset = 0;

    } else {

      offset++;

    }

  }

  public void initSounds() {

    // With one stream allowed, a new play of the same priority cuts off whatever the pool was
    // playing, so clips never overlap.
    soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
    soundPoolMap = new SparseIntArray();

    // 5 rows of 3 null cells. loadSounds fills every cell, and any cell left null would throw
    // when a voice is drawn.
    catMap = new SparseIntArray[5][3];

    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

    // No focus listener is passed, so focus loss is never reported back; the result is only
    // logged, and loading goes ahead even if focus is refused.
    int result = audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

    Ln.d("Request for audio focus succeeded: " + (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED));

    loadSounds();

  }

  /**
   * Runs only when the collector reclaims the instance; it undoes register and releases the focus
   * that initSounds requested.
   */
  @Override
  protected void finalize() throws Throwable {

    bus.unregister(this);
    isRegistered = false;
    // Uses the same null listener as the request in initSounds, which audioManager must already
    // have been set by.
    audioManager.abandonAudioFocus(null);

    super.finalize();

  }

  /**
   * Needs the pool, soundPoolMap and catMap that initSounds creates first; called alone it throws
   * a NullPointerException. Each load returns its sound ID at once while decoding continues in the
   * background, so a play right after loading can fail to sound.
   */
  public void loadSounds() {

    // Static clip keys run 0 to 15, matching the index callers pass to playStaticSound and
    // stopSound.
    soundPoolMap.put(0, soundPool.load(context, R.raw.cat_call_01, 1));
    soundPoolMap.put(1, soundPool.load(context, R.raw.cat_call_02, 1));
    soundPoolMap.put(2, soundPool.load(context, R.raw.cat_call_03, 1));
    soundPoolMap.put(3, soundPool.load(context, R.raw.cat_call_04, 1));
    soundPoolMap.put(4, soundPool.load(context, R.raw.cat_call_05, 1));
    soundPoolMap.put(5, soundPool.load(context, R.raw.cat_call_06, 1));
    soundPoolMap.put(6, soundPool.load(context, R.raw.cat_call_07, 1));
    soundPoolMap.put(7, soundPool.load(context, R.raw.cat_call_08, 1));
    soundPoolMap.put(8, soundPool.load(context, R.raw.cat_call_09, 1));
    soundPoolMap.put(9, soundPool.load(context, R.raw.cat_call_10, 1));
    soundPoolMap.put(10, soundPool.load(context, R.raw.cat_call_11, 1));
    soundPoolMap.put(11, soundPool.load(context, R.raw.cat_call_12, 1));
    soundPoolMap.put(12, soundPool.load(context, R.raw.cat_call_13, 1));
    soundPoolMap.put(13, soundPool.load(context, R.raw.cat_call_14, 1));
    soundPoolMap.put(14, soundPool.load(context, R.raw.cat_call_15, 1));
    soundPoolMap.put(15, soundPool.load(context, R.raw.cat_call_16, 1));

    // 0
    catMap[0][0] = new SparseIntArray();
    // Row 0 holds 10 clips in each of its three columns, keyed 0 to 9; keys must run from 0 with
    // no gap because a draw picks a key with nextInt(size).
    catMap[0][0].put(0, soundPool.load(context, R.raw.cat_voice_01_a_01, 1));
    catMap[0][0].put(1, soundPool.load(context, R.raw.cat_voice_01_a_02, 1));
    catMap[0][0].put(2, soundPool.load(context, R.raw.cat_voice_01_a_03, 1));
    catMap[0][0].put(3, soundPool.load(context, R.raw.cat_voice_01_a_04, 1));
    catMap[0][0].put(4, soundPool.load(context, R.raw.cat_voice_01_a_05, 1));
    catMap[0][0].put(5, soundPool.load(context, R.raw.cat_voice_01_a_06, 1));
    catMap[0][0].put(6, soundPool.load(context, R.raw.cat_voice_01_a_07, 1));
    catMap[0][0].put(7, soundPool.load(context, R.raw.cat_voice_01_a_08, 1));
    catMap[0][0].put(8, soundPool.load(context, R.raw.cat_voice_01_a_09, 1));
    catMap[0][0].put(9, soundPool.load(context, R.raw.cat_voice_01_a_10, 1));

    catMap[0][1] = new SparseIntArray();
    catMap[0][1].put(0, soundPool.load(context, R.raw.cat_voice_01_b_01, 1));
    catMap[0][1].put(1, soundPool.load(context, R.raw.cat_voice_01_b_02, 1));
    catMap[0][1].put(2, soundPool.load(context, R.raw.cat_voice_01_b_03, 1));
    catMap[0][1].put(3, soundPool.load(context, R.raw.cat_voice_01_b_04, 1));
    catMap[0][1].put(4, soundPool.load(context, R.raw.cat_voice_01_b_05, 1));
    catMap[0][1].put(5, soundPool.load(context, R.raw.cat_voice_01_b_06, 1));
    catMap[0][1].put(6, soundPool.load(context, R.raw.cat_voice_01_b_07, 1));
    catMap[0][1].put(7, soundPool.load(context, R.raw.cat_voice_01_b_08, 1));
    catMap[0][1].put(8, soundPool.load(context, R.raw.cat_voice_01_b_09, 1));
    catMap[0][1].put(9, soundPool.load(context, R.raw.cat_voice_01_b_10, 1));

    catMap[0][2] = new SparseIntArray();
    catMap[0][2].put(0, soundPool.load(context, R.raw.cat_voice_01_c_01, 1));
    catMap[0][2].put(1, soundPool.load(context, R.raw.cat_voice_01_c_02, 1));
    catMap[0][2].put(2, soundPool.load(context, R.raw.cat_voice_01_c_03, 1));
    catMap[0][2].put(3, soundPool.load(context, R.raw.cat_voice_01_c_04, 1));
    catMap[0][2].put(4, soundPool.load(context, R.raw.cat_voice_01_c_05, 1));
    catMap[0][2].put(5, soundPool.load(context, R.raw.cat_voice_01_c_06, 1));
    catMap[0][2].put(6, soundPool.load(context, R.raw.cat_voice_01_c_07, 1));
    catMap[0][2].put(7, soundPool.load(context, R.raw.cat_voice_01_c_08, 1));
    catMap[0][2].put(8, soundPool.load(context, R.raw.cat_voice_01_c_09, 1));
    catMap[0][2].put(9, soundPool.load(context, R.raw.cat_voice_01_c_10, 1));

    // 0

    // 1
    catMap[1][0] = new SparseIntArray();
    // Row 1 holds 19 clips per column, keyed 0 to 18.
    catMap[1][0].put(0, soundPool.load(context, R.raw.cat_voice_02_a_01, 1));
    catMap[1][0].put(1, soundPool.load(context, R.raw.cat_voice_02_a_02, 1));
    catMap[1][0].put(2, soundPool.load(context, R.raw.cat_voice_02_a_03, 1));
    catMap[1][0].put(3, soundPool.load(context, R.raw.cat_voice_02_a_04, 1));
    catMap[1][0].put(4, soundPool.load(context, R.raw.cat_voice_02_a_05, 1));
    catMap[1][0].put(5, soundPool.load(context, R.raw.cat_voice_02_a_06, 1));
    catMap[1][0].put(6, soundPool.load(context, R.raw.cat_voice_02_a_07, 1));
    catMap[1][0].put(7, soundPool.load(context, R.raw.cat_voice_02_a_08, 1));
    catMap[1][0].put(8, soundPool.load(context, R.raw.cat_voice_02_a_09, 1));
    catMap[1][0].put(9, soundPool.load(context, R.raw.cat_voice_02_a_10, 1));
    catMap[1][0].put(10, soundPool.load(context, R.raw.cat_voice_02_a_11, 1));
    catMap[1][0].put(11, soundPool.load(context, R.raw.cat_voice_02_a_12, 1));
    catMap[1][0].put(12, soundPool.load(context, R.raw.cat_voice_02_a_13, 1));
    catMap[1][0].put(13, soundPool.load(context, R.raw.cat_voice_02_a_14, 1));
    catMap[1][0].put(14, soundPool.load(context, R.raw.cat_voice_02_a_15, 1));
    catMap[1][0].put(15, soundPool.load(context, R.raw.cat_voice_02_a_16, 1));
    catMap[1][0].put(16, soundPool.load(context, R.raw.cat_voice_02_a_17, 1));
    catMap[1][0].put(17, soundPool.load(context, R.raw.cat_voice_02_a_18, 1));
    catMap[1][0].put(18, soundPool.load(context, R.raw.cat_voice_02_a_19, 1));

    catMap[1][1] = new SparseIntArray();
    catMap[1][1].put(0, soundPool.load(context, R.raw.cat_voice_02_b_01, 1));
    catMap[1][1].put(1, soundPool.load(context, R.raw.cat_voice_02_b_02, 1));
    catMap[1][1].put(2, soundPool.load(context, R.raw.cat_voice_02_b_03, 1));
    catMap[1][1].put(3, soundPool.load(context, R.raw.cat_voice_02_b_04, 1));
    catMap[1][1].put(4, soundPool.load(context, R.raw.cat_voice_02_b_05, 1));
    catMap[1][1].put(5, soundPool.load(context, R.raw.cat_voice_02_b_06, 1));
    catMap[1][1].put(6, soundPool.load(context, R.raw.cat_voice_02_b_07, 1));
    catMap[1][1].put(7, soundPool.load(context, R.raw.cat_voice_02_b_08, 1));
    catMap[1][1].put(8, soundPool.load(context, R.raw.cat_voice_02_b_09, 1));
    catMap[1][1].put(9, soundPool.load(context, R.raw.cat_voice_02_b_10, 1));
    catMap[1][1].put(10, soundPool.load(context, R.raw.cat_voice_02_b_11, 1));
    catMap[1][1].put(11, soundPool.load(context, R.raw.cat_voice_02_b_12, 1));
    catMap[1][1].put(12, soundPool.load(context, R.raw.cat_voice_02_b_13, 1));
    catMap[1][1].put(13, soundPool.load(context, R.raw.cat_voice_02_b_14, 1));
    catMap[1][1].put(14, soundPool.load(context, R.raw.cat_voice_02_b_15, 1));
    catMap[1][1].put(15, soundPool.load(context, R.raw.cat_voice_02_b_16, 1));
    catMap[1][1].put(16, soundPool.load(context, R.raw.cat_voice_02_b_17, 1));
    catMap[1][1].put(17, soundPool.load(context, R.raw.cat_voice_02_b_18, 1));
    catMap[1][1].put(18, soundPool.load(context, R.raw.cat_voice_02_b_19, 1));

    catMap[1][2] = new SparseIntArray();
    catMap[1][2].put(0, soundPool.load(context, R.raw.cat_voice_02_c_01, 1));
    catMap[1][2].put(1, soundPool.load(context, R.raw.cat_voice_02_c_02, 1));
    catMap[1][2].put(2, soundPool.load(context, R.raw.cat_voice_02_c_03, 1));
    catMap[1][2].put(3, soundPool.load(context, R.raw.cat_voice_02_c_04, 1));
    catMap[1][2].put(4, soundPool.load(context, R.raw.cat_voice_02_c_05, 1));
    catMap[1][2].put(5, soundPool.load(context, R.raw.cat_voice_02_c_06, 1));
    catMap[1][2].put(6, soundPool.load(context, R.raw.cat_voice_02_c_07, 1));
    catMap[1][2].put(7, soundPool.load(context, R.raw.cat_voice_02_c_08, 1));
    catMap[1][2].put(8, soundPool.load(context, R.raw.cat_voice_02_c_09, 1));
    catMap[1][2].put(9, soundPool.load(context, R.raw.cat_voice_02_c_10, 1));
    catMap[1][2].put(10, soundPool.load(context, R.raw.cat_voice_02_c_11, 1));
    catMap[1][2].put(11, soundPool.load(context, R.raw.cat_voice_02_c_12, 1));
    catMap[1][2].put(12, soundPool.load(context, R.raw.cat_voice_02_c_13, 1));
    catMap[1][2].put(13, soundPool.load(context, R.raw.cat_voice_02_c_14, 1));
    catMap[1][2].put(14, soundPool.load(context, R.raw.cat_voice_02_c_15, 1));
    catMap[1][2].put(15, soundPool.load(context, R.raw.cat_voice_02_c_16, 1));
    catMap[1][2].put(16, soundPool.load(context, R.raw.cat_voice_02_c_17, 1));
    catMap[1][2].put(17, soundPool.load(context, R.raw.cat_voice_02_c_18, 1));
    catMap[1][2].put(18, soundPool.load(context, R.raw.cat_voice_02_c_19, 1));
    // 1

    // 2
    catMap[2][0] = new SparseIntArray();
    // Row 2 holds 7 clips per column, keyed 0 to 6.
    catMap[2][0].put(0, soundPool.load(context, R.raw.cat_voice_03_a_01, 1));
    catMap[2][0].put(1, soundPool.load(context, R.raw.cat_voice_03_a_02, 1));
    catMap[2][0].put(2, soundPool.load(context, R.raw.cat_voice_03_a_03, 1));
    catMap[2][0].put(3, soundPool.load(context, R.raw.cat_voice_03_a_04, 1));
    catMap[2][0].put(4, soundPool.load(context, R.raw.cat_voice_03_a_05, 1));
    catMap[2][0].put(5, soundPool.load(context, R.raw.cat_voice_03_a_06, 1));
    catMap[2][0].put(6, soundPool.load(context, R.raw.cat_voice_03_a_07, 1));

    catMap[2][1] = new SparseIntArray();
    catMap[2][1].put(0, soundPool.load(context, R.raw.cat_voice_03_b_01, 1));
    catMap[2][1].put(1, soundPool.load(context, R.raw.cat_voice_03_b_02, 1));
    catMap[2][1].put(2, soundPool.load(context, R.raw.cat_voice_03_b_03, 1));
    catMap[2][1].put(3, soundPool.load(context, R.raw.cat_voice_03_b_04, 1));
    catMap[2][1].put(4, soundPool.load(context, R.raw.cat_voice_03_b_05, 1));
    catMap[2][1].put(5, soundPool.load(context, R.raw.cat_voice_03_b_06, 1));
    catMap[2][1].put(6, soundPool.load(context, R.raw.cat_voice_03_b_07, 1));

    catMap[2][2] = new SparseIntArray();
    catMap[2][2].put(0, soundPool.load(context, R.raw.cat_voice_03_c_01, 1));
    catMap[2][2].put(1, soundPool.load(context, R.raw.cat_voice_03_c_02, 1));
    catMap[2][2].put(2, soundPool.load(context, R.raw.cat_voice_03_c_03, 1));
    catMap[2][2].put(3, soundPool.load(context, R.raw.cat_voice_03_c_04, 1));
    catMap[2][2].put(4, soundPool.load(context, R.raw.cat_voice_03_c_05, 1));
    catMap[2][2].put(5, soundPool.load(context, R.raw.cat_voice_03_c_06, 1));
    catMap[2][2].put(6, soundPool.load(context, R.raw.cat_voice_03_c_07, 1));
    // 2

    // 3
    catMap[3][0] = new SparseIntArray();
    // Row 3 holds 11 clips per column, keyed 0 to 10.
    catMap[3][0].put(0, soundPool.load(context, R.raw.cat_voice_04_a_01, 1));
    catMap[3][0].put(1, soundPool.load(context, R.raw.cat_voice_04_a_02, 1));
    catMap[3][0].put(2, soundPool.load(context, R.raw.cat_voice_04_a_03, 1));
    catMap[3][0].put(3, soundPool.load(context, R.raw.cat_voice_04_a_04, 1));
    catMap[3][0].put(4, soundPool.load(context, R.raw.cat_voice_04_a_05, 1));
    catMap[3][0].put(5, soundPool.load(context, R.raw.cat_voice_04_a_06, 1));
    catMap[3][0].put(6, soundPool.load(context, R.raw.cat_voice_04_a_07, 1));
    catMap[3][0].put(7, soundPool.load(context, R.raw.cat_voice_04_a_08, 1));
    catMap[3][0].put(8, soundPool.load(context, R.raw.cat_voice_04_a_09, 1));
    catMap[3][0].put(9, soundPool.load(context, R.raw.cat_voice_04_a_10, 1));
    catMap[3][0].put(10, soundPool.load(context, R.raw.cat_voice_04_a_11, 1));

    catMap[3][1] = new SparseIntArray();
    catMap[3][1].put(0, soundPool.load(context, R.raw.cat_voice_04_b_01, 1));
    catMap[3][1].put(1, soundPool.load(context, R.raw.cat_voice_04_b_02, 1));
    catMap[3][1].put(2, soundPool.load(context, R.raw.cat_voice_04_b_03, 1));
    catMap[3][1].put(3, soundPool.load(context, R.raw.cat_voice_04_b_04, 1));
    catMap[3][1].put(4, soundPool.load(context, R.raw.cat_voice_04_b_05, 1));
    catMap[3][1].put(5, soundPool.load(context, R.raw.cat_voice_04_b_06, 1));
    catMap[3][1].put(6, soundPool.load(context, R.raw.cat_voice_04_b_07, 1));
    catMap[3][1].put(7, soundPool.load(context, R.raw.cat_voice_04_b_08, 1));
    catMap[3][1].put(8, soundPool.load(context, R.raw.cat_voice_04_b_09, 1));
    catMap[3][1].put(9, soundPool.load(context, R.raw.cat_voice_04_b_10, 1));
    catMap[3][1].put(10, soundPool.load(context, R.raw.cat_voice_04_b_11, 1));

    catMap[3][2] = new SparseIntArray();
    catMap[3][2].put(0, soundPool.load(context, R.raw.cat_voice_04_c_01, 1));
    catMap[3][2].put(1, soundPool.load(context, R.raw.cat_voice_04_c_02, 1));
    catMap[3][2].put(2, soundPool.load(context, R.raw.cat_voice_04_c_03, 1));
    catMap[3][2].put(3, soundPool.load(context, R.raw.cat_voice_04_c_04, 1));
    catMap[3][2].put(4, soundPool.load(context, R.raw.cat_voice_04_c_05, 1));
    catMap[3][2].put(5, soundPool.load(context, R.raw.cat_voice_04_c_06, 1));
    catMap[3][2].put(6, soundPool.load(context, R.raw.cat_voice_04_c_07, 1));
    catMap[3][2].put(7, soundPool.load(context, R.raw.cat_voice_04_c_08, 1));
    catMap[3][2].put(8, soundPool.load(context, R.raw.cat_voice_04_c_09, 1));
    catMap[3][2].put(9, soundPool.load(context, R.raw.cat_voice_04_c_10, 1));
    catMap[3][2].put(10, soundPool.load(context, R.raw.cat_voice_04_c_11, 1));
    // 3

    // 4
    catMap[4][0] = new SparseIntArray();
    // Row 4 holds 8 clips per column, keyed 0 to 7.
    catMap[4][0].put(0, soundPool.load(context, R.raw.cat_voice_05_a_01, 1));
    catMap[4][0].put(1, soundPool.load(context, R.raw.cat_voice_05_a_02, 1));
    catMap[4][0].put(2, soundPool.load(context, R.raw.cat_voice_05_a_03, 1));
    catMap[4][0].put(3, soundPool.load(context, R.raw.cat_voice_05_a_04, 1));
    catMap[4][0].put(4, soundPool.load(context, R.raw.cat_voice_05_a_05, 1));
    catMap[4][0].put(5, soundPool.load(context, R.raw.cat_voice_05_a_06, 1));
    catMap[4][0].put(6, soundPool.load(context, R.raw.cat_voice_05_a_07, 1));
    catMap[4][0].put(7, soundPool.load(context, R.raw.cat_voice_05_a_08, 1));

    catMap[4][1] = new SparseIntArray();
    catMap[4][1].put(0, soundPool.load(context, R.raw.cat_voice_05_b_01, 1));
    catMap[4][1].put(1, soundPool.load(context, R.raw.cat_voice_05_b_02, 1));
    catMap[4][1].put(2, soundPool.load(context, R.raw.cat_voice_05_b_03, 1));
    catMap[4][1].put(3, soundPool.load(context, R.raw.cat_voice_05_b_04, 1));
    catMap[4][1].put(4, soundPool.load(context, R.raw.cat_voice_05_b_05, 1));
    catMap[4][1].put(5, soundPool.load(context, R.raw.cat_voice_05_b_06, 1));
    catMap[4][1].put(6, soundPool.load(context, R.raw.cat_voice_05_b_07, 1));
    catMap[4][1].put(7, soundPool.load(context, R.raw.cat_voice_05_b_08, 1));

    catMap[4][2] = new SparseIntArray();
    catMap[4][2].put(0, soundPool.load(context, R.raw.cat_voice_05_c_01, 1));
    catMap[4][2].put(1, soundPool.load(context, R.raw.cat_voice_05_c_02, 1));
    catMap[4][2].put(2, soundPool.load(context, R.raw.cat_voice_05_c_03, 1));
    catMap[4][2].put(3, soundPool.load(context, R.raw.cat_voice_05_c_04, 1));
    catMap[4][2].put(4, soundPool.load(context, R.raw.cat_voice_05_c_05, 1));
    catMap[4][2].put(5, soundPool.load(context, R.raw.cat_voice_05_c_06, 1));
    catMap[4][2].put(6, soundPool.load(context, R.raw.cat_voice_05_c_07, 1));
    catMap[4][2].put(7, soundPool.load(context, R.raw.cat_voice_05_c_08, 1));
    // 4

  }

  /**
   * Plays random voice clips, one per second, for the recorded duration on a background task. A
   * translation still playing is cancelled first. The task ends by posting EndedTranslatingEvent,
   * whether it completes or is cancelled, unless it is no longer the current task by then.
   */
  @Subscribe
  public void onPlayTranslatedSound(final PlayTranslatedSoundEvent event) {

    // A recording can end after its screen closed and cleanup released the pool: nothing plays.
    if(soundPool == null) {

      return;

    }

    onEndTranslatedSound(null);

    // The new task replaces the field before it runs, and onCancelled compares against this field.
    translateTask = new AsyncTask<Void, Void, Void>() {

      // cleanup may release the pool and clear soundPool while this task still runs.
      final SoundPool pool = soundPool;

      // One map per task, overwritten on each pass, so the logged row and voice are those of the
      // last clip drawn.
      Map<String, String> map = new HashMap<String, String>();

      @Override
      protected Void doInBackground(Void... params) {

        // The duration is cut down to whole seconds, so 3500 ms plays 3 clips and anything under
        // 1000 ms plays none and goes straight to onPostExecute.
        for(int i = 0; i < (event.timeRecorded / 1000L); i++) {

          // Cancellation is only checked here, once per pass, so a cancelled task can still finish
          // the play of the pass it is in.
          if(isCancelled()) {

            break;

          }

          // Column 0, 1 or 2, one for each of the three voice columns of every row.
          final int randomVoice = new Random().nextInt(3);
          int assetId;

          // An offset of 5 draws a row at random for each sound, from all rows 0 to 4.
          if(offset == 5) {

            // nextInt(catMap.length) gives a row from 0 to 4; for example, row 2 column 1 then
            // draws a key from 0 to 6 among its 7 clips.
            final int randomOffset = new Random().nextInt(catMap.length);
            final int sound = new Random().nextInt(catMap[randomOffset][randomVoice].size());
            assetId = catMap[randomOffset][randomVoice].get(sound);
            // Logs the drawn row rather than 5, so the analytics show which row actually played.
            map.put(Constants.CAT_OFFSET_ID, Integer.toString(randomOffset));

          } else {

            // offset is 0 to 4 here, so it indexes catMap directly.
            final int sound = new Random().nextInt(catMap[offset][randomVoice].size());
            assetId = catMap[offset][randomVoice].get(sound);
            map.put(Constants.CAT_OFFSET_ID, Integer.toString(offset));

          }

          map.put(Constants.VOICE_ID, Integer.toString(randomVoice));
          // Stored in the shared field so that onCancelled can stop this stream;
          // playRandomVoiceSound writes the same field.
          SoundManager.this.soundPlaying = pool.play(assetId, 1f, 1f, 1, 0, 1f);

          // The one-second pause paces the clips; cancel(true) interrupts it, the exception is
          // ignored, and the next pass sees isCancelled and leaves the loop.
          try {

            Thread.sleep(1000L);

          } catch (InterruptedException e) { }

        }

        return null;

      }

      @Override
      protected void onCancelled() {

        super.onCancelled();

        // Pauses every stream of the pool this task captured, which covers a clip that had already
        // started.
        pool.autoPause();
        // This class subscribes to EndedTranslatingEvent itself, so onEndTranslatedSound also runs
        // and clears translateTask. A task that was already cleared, or replaced by a newer one,
        // posts nothing, so it cannot end the translation that came after it.
        if(translateTask == this) {

          bus.post(new EndedTranslatingEvent());

        }

        // After any voice play this holds the last stream ID, which may come from
        // playRandomVoiceSound rather than from this task.
        if(soundPlaying != -1) {

          pool.stop(soundPlaying);

        }

        // A cancelled run is logged under RANDOM_VOICE, and a run that completes is logged under
        // TRANSLATE_VOICE.
        FlurryAgent.logEvent(Constants.RANDOM_VOICE, map);

      }

      @Override
      protected void onPostExecute(Void result) {

        // Runs only when the loop ended without cancellation. The post also reaches this class's
        // own onEndTranslatedSound, which sets translateTask back to null.
        bus.post(new EndedTranslatingEvent());
        FlurryAgent.logEvent(Constants.TRANSLATE_VOICE, map);

      }

    };

    // On current Android versions, execute runs tasks one after another, so this task starts only
    // after a cancelled one has left doInBackground.
    translateTask.execute();

  }

  /**
   * Reached through the bus for every EndedTranslatingEvent, including the ones this class posts,
   * and called directly with null by onPlayTranslatedSound and cleanup; with no task it only keeps
   * the field null.
   */
  @Subscribe
  public void onEndTranslatedSound(EndedTranslatingEvent event) {

    if(translateTask != null) {

      // Passing true interrupts the sleeping worker. onCancelled then runs later on the main
      // thread, by which time the next line has already cleared the field.
      translateTask.cancel(true);

    }

    translateTask = null;

  }

  /**
   * Needs initSounds first, because soundPool is null before it and after cleanup.
   */
  public void playStaticSound(int index) {

    // An index outside 0 to 15 has no entry, so the lookup yields 0, which is no loaded sound. The
    // stream ID replaces any earlier one for the same index, so stopSound can reach only the
    // latest play.
    staticStreamMap.put(index, soundPool.play(soundPoolMap.get(index), 1f, 1f, 1, 0, 1f));
    final Map<String, String> map = new HashMap<String, String>();
    map.put(Constants.STATIC_ID, Integer.toString(index));
    FlurryAgent.logEvent(Constants.STATIC_SOUND_EVENT, map);

  }

  public void playRandomVoiceSound() {

    // Draws the same way as a translation pass: a random column, and a random row when offset is
    // 5.
    final int randomVoice = new Random().nextInt(3);
    int assetId;

    if(offset == 5) {

      final int randomOffset = new Random().nextInt(catMap.length);
      final int sound = new Random().nextInt(catMap[randomOffset][randomVoice].size());
      assetId = catMap[randomOffset][randomVoice].get(sound);

    } else {

      final int sound = new Random().nextInt(catMap[offset][randomVoice].size());
      assetId = catMap[offset][randomVoice].get(sound);

    }

    final Map<String, String> map = new HashMap<String, String>();
    // Logs offset as it stands, so a random-row draw is logged as 5 rather than as the row it
    // used.
    map.put(Constants.CAT_OFFSET_ID, Integer.toString(offset));
    map.put(Constants.VOICE_ID, Integer.toString(randomVoice));
    FlurryAgent.logEvent(Constants.RANDOM_VOICE, map);
    // The stream ID goes into the field that a translation's onCancelled later stops.
    soundPlaying = soundPool.play(assetId, 1f, 1f, 1, 0, 1f);

  }

  public void stopSound(int index) {

    // An index never played through playStaticSound yields 0 from the lookup, which is not a
    // stream ID that play returns.
    soundPool.stop(staticStreamMap.get(index));

  }

  /**
   * After release, soundPool is null, so every play or stop call throws until initSounds runs
   * again. catMap keeps IDs that now belong to the released pool. A translation still playing is
   * cancelled first.
   */
  public void cleanup() {

    Ln.d("Cleaning up");

    // The running task is cancelled before the pool goes away, so its loop stops drawing clips.
    onEndTranslatedSound(null);

    // Pausing before release silences any stream that is still sounding.
    soundPool.autoPause();
    soundPool.release();
    soundPool = null;
    soundPoolMap.clear();
    // This frees the platform's own UI sound effects held by AudioManager; it does not touch this
    // class's pool.
    audioManager.unloadSoundEffects();

  }

  /**
   * Needs the pool from initSounds and fails after cleanup.
   */
  public void playBloodthirsty() {

    FlurryAgent.logEvent(Constants.BLOOD_THIRSTY);
    // Key 5 is the clip loaded from cat_call_06. Its stream ID is not kept, so stopSound cannot
    // stop this play.
    soundPool.play(soundPoolMap.get(5), 1f, 1f, 1, 0, 1f);

  }

}
