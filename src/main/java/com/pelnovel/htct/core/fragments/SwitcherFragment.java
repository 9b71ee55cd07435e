/*
 * Drives a screen that shows a cat picture in one of six frames, records from the microphone, and
 * trades events with the sound manager over the shared bus. The arrow and translate buttons are
 * enabled and wired only when a SoundLoadCompletedEvent arrives. Arrow taps change
 * currentCatIndex, swap the picture and post SwitchLeftEvent or SwitchRightEvent. A translate tap
 * starts a background recording that stops on silence, on timeout or on a second tap, then posts
 * PlayTranslatedSoundEvent. That event turns the button into a stop control that posts
 * EndedTranslatingEvent, and handling that event restores the cat and the record button.
 */
package com.pelnovel.htct.core.fragments;

import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.pelnovel.htct.R;
import com.pelnovel.htct.core.BusHolder;
import com.pelnovel.htct.core.SoundManager;
import com.pelnovel.htct.core.events.EndedTranslatingEvent;
import com.pelnovel.htct.core.events.PlayTranslatedSoundEvent;
import com.pelnovel.htct.core.events.SoundLoadCompletedEvent;
import com.pelnovel.htct.core.events.SwitchLeftEvent;
import com.pelnovel.htct.core.events.SwitchRightEvent;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import org.apache.commons.collections.buffer.CircularFifoBuffer;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class SwitcherFragment extends RoboFragment {
	
	protected static final String TAG = "SwitcherFragment";
	
	/**
	 * Views are looked up by tag in the inflated layout, so these tags must match the ones in
	 * fragment_cat_switcher.
	 */
	@InjectView(tag="switcherTranslate")
	Button translateButton;
	
	@InjectView(tag="switcherLeft")
	Button switcherLeft;
	
	@InjectView(tag="switcherRight") 
	Button switcherRight;
	
	@InjectView(tag="switcherOverlay")
	ImageView translateOverlay;
	
	@InjectView(tag="catImage")
	ImageView catImage;
	
	@InjectView(tag="warning")
	ImageView warningImage;
	
	@Inject
	SharedPreferences preferences;
	
	/** Anim for the Translate button. */
	private Animation animation;
	
	@Inject
	SoundManager soundManager;
	/**
	 * Frames for each cat; currentCatIndex picks one and must stay within 0 to 5, and demo mode
	 * uses only the first three.
	 */
	private int[] catImages = {R.drawable.screen_status_voice_00, 
			R.drawable.screen_status_voice_01,
			R.drawable.screen_status_voice_02,
			R.drawable.screen_status_voice_03,
			R.drawable.screen_status_voice_04,
			R.drawable.screen_status_voice_05,
			};
	private int currentCatIndex = 0;
	/**
	 * Shared by the translate listener and the task's end(): it is false from the tap that starts
	 * a recording until end() runs on the main thread.
	 */
	private boolean notRecording = true;
	@Inject
	BusHolder bus;
	/**
	 * Milliseconds, so the recording loop stops by itself after about 12 seconds.
	 */
	private long MAX_RECORD_TIME = 12000;
	private String HAS_DISPLAYED_WARNING = "hasDisplayedWarning"; 
	private boolean isPremium;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_cat_switcher, null);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		soundManager.register();
		bus.register(this);
		    
		isPremium = getActivity().getResources().getBoolean(R.bool.premium);
		
		 // Fades the translate button from opaque to transparent over 500 ms and back again,
		 // endlessly, until end() cancels it.
		 animation = new AlphaAnimation(1, 0);
		 animation.setDuration(500);
		 animation.setRepeatCount(Animation.INFINITE);
		 animation.setRepeatMode(Animation.REVERSE);
		
		 // The flag is written right after the dialog is shown, so it opens by itself only on the
		 // first view creation; later it opens only from the warning icon.
		 if (!preferences.getBoolean(HAS_DISPLAYED_WARNING, false)) {
			WarningDialogFragment dialog = WarningDialogFragment.newInstance();
		    dialog.show(getFragmentManager(), "dialog");
		    preferences.edit().putBoolean(HAS_DISPLAYED_WARNING, true).commit();
		}
		warningImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WarningDialogFragment dialog = WarningDialogFragment.newInstance();
			    dialog.show(getFragmentManager(), "dialog");
				
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Pairs with bus.register in onViewCreated so events stop reaching this fragment once it
		// is destroyed.
		bus.unregister(this);
		super.onDestroy();
	}
	
	@Subscribe
	public void onStartedTranslating(PlayTranslatedSoundEvent event) {
		// startedPlayingTranslatedSound also subscribes to this event and changes the button, so
		// Otto calls both on each post.
		catImage.setImageResource(R.drawable.screen_status_translating);
	}
	
	@Subscribe
	public void onSoundLoadCompletedEvent(SoundLoadCompletedEvent event) {
		
		warningImage.setVisibility(View.VISIBLE);
		
		catImage.setImageResource(catImages[currentCatIndex]);
		
		catImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {	    		
				soundManager.playRandomVoiceSound();
			}
		});	
		
		switcherRight.setEnabled(true);
		switcherRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// toggle through the array for the right cat
				// if it's demo mode then only do the first 3
				if (!isPremium && !preferences.getBoolean("hasBeenPurchased", false)) {
					// Example: in demo mode a tap at index 2 wraps to 0 instead of moving on to 3.
					if (currentCatIndex < 2) {
						currentCatIndex++;
					} else {
						// SoundManager steps its own row once per event: from cat N, N + 1 steps
						// left reach row 5, and the right below takes it to 0 with the image.
						for (int i = 0; i <= currentCatIndex; i++) {
							bus.post(new SwitchLeftEvent());
						}
						currentCatIndex = 0;
					}
				} else {
					if (currentCatIndex < catImages.length - 1) {
						currentCatIndex++;
					} else {
						currentCatIndex = 0;
					}
				}
				catImage.setImageResource(catImages[currentCatIndex]);
				bus.post(new SwitchRightEvent());
			}
		});
		
		
		switcherLeft.setEnabled(true);
		switcherLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// toggle through the array for the left cat
				if (currentCatIndex > 0) {
					currentCatIndex--;
				} else {
					// Wraps from the first frame to the last, index 5.
					currentCatIndex = catImages.length - 1;
				}
				catImage.setImageResource(catImages[currentCatIndex]);
				bus.post(new SwitchLeftEvent());
			}
		});
		
		
		translateButton.setEnabled(true);
		translateButton.setOnClickListener(translateClickListener);
	}
	
	@Subscribe
	public void startedPlayingTranslatedSound(PlayTranslatedSoundEvent event) {
		translateButton.setBackgroundResource(R.drawable.selector_stop);
		translateButton.setOnClickListener(new View.OnClickListener() {				
			@Override
			public void onClick(View arg0) {
				// Stopping goes through the bus rather than calling endPlayingTranslatedSound
				// directly, so every subscriber to EndedTranslatingEvent hears it.
				bus.post(new EndedTranslatingEvent());
			}
		});
	}
	
	@Subscribe
	public void endPlayingTranslatedSound(EndedTranslatingEvent event) {
		catImage.setImageResource(catImages[currentCatIndex]);
		translateButton.setBackgroundResource(R.drawable.selector_record);
		translateButton.setOnClickListener(translateClickListener);
	}
	
	private View.OnClickListener translateClickListener = new View.OnClickListener() {
		// Holds the running recording task so that a second tap can cancel it.
		AsyncTask<Void,Void,Void> task;
		@Override
		public void onClick(View arg0) {
			// A tap while recording cancels the task instead: the interrupt breaks the sleep,
			// onCancelled runs end(), and since doPlayTranslation is still true the recording so
			// far is sent on for translation.
			if (notRecording){
				notRecording = false;
				translateButton.startAnimation(animation);
				catImage.setImageResource(R.drawable.screen_status_recording);
				task = new AsyncTask<Void, Void, Void>(){
					private MediaRecorder audioRecord;
					private long startTime;
					private int circularBufferSize = 30;
					// Keeps the last 30 amplitude readings; once full, each add drops the oldest,
					// giving a moving window of about three seconds at one reading per 100 ms.
					private CircularFifoBuffer circleBuff = new CircularFifoBuffer(circularBufferSize);
					private boolean doPlayTranslation = true; 
					
					@Override
					protected Void doInBackground(Void... params) {
						audioRecord = getAudioRecorder();
						startTime = System.currentTimeMillis();
						try {
							audioRecord.prepare();
							audioRecord.start();
							Integer[] allObjects = new Integer[circularBufferSize];
							while (System.currentTimeMillis() - startTime <= MAX_RECORD_TIME) {
								circleBuff.add(audioRecord.getMaxAmplitude());
								if (circleBuff.isFull()) {
									allObjects = (Integer[]) circleBuff.toArray(allObjects);
									int total = 0;
									for (int current : allObjects) {
										total += current;
									}
									// Integer average; for example, readings summing to 14,700
									// give 490, which is below 500, so the recording ends as
									// silent.
									total = total / circularBufferSize;
									if (total < 500) {									
										// no speech detected
										Ln.d("No speech detected");
										// The window fills only after 30 readings and 29 sleeps of
										// 100 ms, at least 2.9 s in, so this discards recordings
										// that are already silent in a full window before 3.5 s.
										if (System.currentTimeMillis() - startTime <= 3500) {
											// discard
											doPlayTranslation = false;
										}
										return null;
									}
								}
								Thread.sleep(100);
							}
							Ln.d("Exceeded max recording time.");
						}
						catch (Exception e) {
							Ln.d("Exception thrown.");
							// A failure in prepare or start therefore ends in onCancelled, and so
							// in end().
							this.cancel(false);
						}
						return null;
					}
					
					
					@Override
					protected void onPostExecute(Void result){
						end();
						
					}
					
					@Override
					protected void onCancelled(){
						end();
						
					}
					
					private void end() {
						Ln.d("Ending....");
						animation.cancel();
						animation.reset();
						if (audioRecord != null){
							try {
								audioRecord.stop();
							} catch (RuntimeException e) {
								// A recorder that failed to prepare or start cannot stop.
								Ln.d("Recorder was not recording.");
							}
							// Reset and release free the microphone before the reference is
							// dropped.
							audioRecord.reset();
							audioRecord.release();
							audioRecord = null;
						}
						notRecording=true;
						
						if (doPlayTranslation) {
							Ln.d("Firing translate event.");
							// The elapsed recording time goes with the event; for example, 5200
							// for a stop 5.2 s in.
							bus.post(new PlayTranslatedSoundEvent(System.currentTimeMillis() - startTime));
						} else {
							// Nothing follows to put the cat back, so it is done here.
							catImage.setImageResource(catImages[currentCatIndex]);
							// Once the screen has closed during the recording, no one is left to tell.
							if (getActivity() != null) {
								Toast.makeText(getActivity(), R.string.no_sound_detected, Toast.LENGTH_LONG).show();
							}
						}
						Log.d(TAG, "Stopped recording");	
					}
				}.execute();
			} else {
				task.cancel(true);
			}
		}
		
	};
	
	
	private MediaRecorder getAudioRecorder() {
		MediaRecorder audioRecord = new MediaRecorder();
		// MediaRecorder needs the source set before the output format, and the format before the
		// encoder; prepare runs later inside the background task.
		audioRecord.setAudioSource(MediaRecorder.AudioSource.MIC);
		audioRecord.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		audioRecord.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		// Every recording writes to this same path in the app's internal files directory.
		audioRecord.setOutputFile(this.getActivity().getFilesDir().getPath() + "/" + "input.mp3");
		return audioRecord;
	}

}
