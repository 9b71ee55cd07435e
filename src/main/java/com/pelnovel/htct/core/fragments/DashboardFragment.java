/*
 * Runs a grid of sixteen sound buttons and puts the last eight behind a purchase. onViewCreated
 * disables every button, reads the premium flag, registers with the bus and SoundManager, then
 * loads sounds on a background AsyncTask whose completion posts SoundLoadCompletedEvent back on
 * the main thread. That handler enables all buttons, wires 00–07 to static sounds 0–7, and then
 * either locks 08–15 to post purchase or restore requests or unlocks them to play sounds 8–15. A
 * successful PurchaseResponseEvent stores the purchased flag and, once loading has finished,
 * unlocks those buttons.
 */
package com.pelnovel.htct.core.fragments;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.pelnovel.htct.R;
import com.pelnovel.htct.billing.Constants;
import com.pelnovel.htct.core.BusHolder;
import com.pelnovel.htct.core.SoundManager;
import com.pelnovel.htct.core.events.PurchaseRequestEvent;
import com.pelnovel.htct.core.events.PurchaseResponseEvent;
import com.pelnovel.htct.core.events.PurchaseRestoreEvent;
import com.pelnovel.htct.core.events.SoundLoadCompletedEvent;
import com.google.inject.Inject;
import com.squareup.otto.Subscribe;

import roboguice.fragment.RoboFragment;
import roboguice.inject.InjectView;
import roboguice.util.Ln;

public class DashboardFragment extends RoboFragment {

    @InjectView(tag = "button00")
    ImageButton button00;
    @InjectView(tag = "button01")
    ImageButton button01;
    @InjectView(tag = "button02")
    ImageButton button02;
    @InjectView(tag = "button03")
    ImageButton button03;
    @InjectView(tag = "button04")
    ImageButton button04;
    @InjectView(tag = "button05")
    ImageButton button05;
    @InjectView(tag = "button06")
    ImageButton button06;
    @InjectView(tag = "button07")
    ImageButton button07;
    @InjectView(tag = "button08")
    ImageButton button08;
    @InjectView(tag = "button09")
    ImageButton button09;
    @InjectView(tag = "button10")
    ImageButton button10;
    @InjectView(tag = "button11")
    ImageButton button11;
    @InjectView(tag = "button12")
    ImageButton button12;
    @InjectView(tag = "button13")
    ImageButton button13;
    @InjectView(tag = "button14")
    ImageButton button14;
    @InjectView(tag = "button15")
    ImageButton button15;

    @Inject
    BusHolder bus;
    @Inject
    SharedPreferences preferences;
    @Inject
    SoundManager soundManager;
    /**
     * Read from the R.bool.premium resource; true unlocks buttons 08–15 without any purchase.
     */
    boolean isPremium;

    /**
     * Becomes true only after the load handler has wired every button; if a purchase succeeds
     * earlier, the stored preference makes that handler unlock instead.
     */
    boolean hasLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with a null root, so the layout is not attached here and the fragment framework
        // adds it to the container.
        return inflater.inflate(R.layout.fragment_soundboard, null);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All buttons stay disabled until sound loading finishes, so no tap can reach SoundManager
        // before initSounds has run.
        button00.setEnabled(false);
        button01.setEnabled(false);
        button02.setEnabled(false);
        button03.setEnabled(false);
        button04.setEnabled(false);
        button05.setEnabled(false);
        button06.setEnabled(false);
        button07.setEnabled(false);
        button08.setEnabled(false);
        button09.setEnabled(false);
        button10.setEnabled(false);
        button11.setEnabled(false);
        button12.setEnabled(false);
        button13.setEnabled(false);
        button14.setEnabled(false);
        button15.setEnabled(false);

        // Read here, before the load task starts, so the value is set by the time
        // onSoundloadCompleted checks it.
        isPremium = getActivity().getResources().getBoolean(R.bool.premium);

        // Registering before the task starts ensures this fragment is subscribed when
        // SoundLoadCompletedEvent is posted.
        bus.register(this);
        soundManager.register();

        // doInBackground runs off the main thread and onPostExecute runs on it, so the event's
        // handler may safely update views.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                soundManager.initSounds();
                return null;
            }
            @Override
            protected void onPostExecute(Void result) {
                bus.post(new SoundLoadCompletedEvent());
            }

        }.execute();

    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onViewCreated.
        bus.unregister(this);
        super.onDestroy();
    }

    /**
     * Called on the main thread, because the event is posted from onPostExecute and Otto delivers
     * on the posting thread.
     */
    @Subscribe
    public void onSoundloadCompleted(SoundLoadCompletedEvent event) {

        // Each free button passes the index matching its own number, 00 through 07 giving sounds 0
        // through 7.
        button00.setEnabled(true);
        button00.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(0);
            }
        });
        button01.setEnabled(true);
        button01.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(1);
            }
        });
        button02.setEnabled(true);
        button02.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(2);
            }
        });
        button03.setEnabled(true);
        button03.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(3);
            }
        });
        button04.setEnabled(true);
        button04.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(4);
            }
        });
        button05.setEnabled(true);
        button05.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(5);
            }
        });
        button06.setEnabled(true);
        button06.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(6);
            }
        });
        button07.setEnabled(true);
        button07.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(7);
            }
        });

        // Buttons 08–15 are enabled here but get their click behaviour below, depending on whether
        // the upgrade is owned.
        button08.setEnabled(true);
        button08.setClickable(true);
        button09.setEnabled(true);
        button09.setClickable(true);
        button10.setEnabled(true);
        button10.setClickable(true);
        button11.setEnabled(true);
        button11.setClickable(true);
        button12.setEnabled(true);
        button12.setClickable(true);
        button13.setEnabled(true);
        button13.setClickable(true);
        button14.setEnabled(true);
        button14.setClickable(true);
        button15.setEnabled(true);
        button15.setClickable(true);

        // For example isPremium false and no stored flag (default false) locks them; either being
        // true unlocks them.
        if (!isPremium && !preferences.getBoolean(Constants.PREF_HASPURCHASED, false)) {
            setButtonsToLocked();
        } else {
            unlockBottomButtons();
        }

        // Set only after the buttons are wired, so later purchase responses can safely replace the
        // listeners.
        hasLoaded = true;
    }

    /**
     * Leaves the layout's own images in place and routes taps on the locked buttons to the bus
     * instead of SoundManager. Buttons 08–14 share one listener that posts PurchaseRequestEvent;
     * button 15 posts PurchaseRestoreEvent(true).
     */
    private void setButtonsToLocked() {
        Ln.d("Buttons set to locked");
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Ln.d("Clicking and attempting to post to bus...");
                bus.post(new PurchaseRequestEvent());
            }
        };
        button08.setOnClickListener(listener);
        button09.setOnClickListener(listener);
        button10.setOnClickListener(listener);
        button11.setOnClickListener(listener);
        button12.setOnClickListener(listener);
        button13.setOnClickListener(listener);
        button14.setOnClickListener(listener);
        button15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                bus.post(new PurchaseRestoreEvent(true));
            }
        });
    }

    /**
     * A failed response returns early, so the locked listeners and the stored flag stay as they
     * are.
     */
    @Subscribe
    public void puchaseAttemptEvent(PurchaseResponseEvent event) {
        if (!event.succeeded) {
            return;
        }
        Ln.d("Purchase successfully!");
        // commit writes synchronously, so the flag persists and the next sound load unlocks the
        // buttons directly.
        preferences.edit().putBoolean(Constants.PREF_HASPURCHASED, true).commit();
        // Before loading completes the buttons are not wired yet; the load handler will read the
        // flag saved above instead.
        if (hasLoaded)
            unlockBottomButtons();
    }

    /**
     * Swaps each of buttons 08–15 to its own selector drawable and replaces its locked listener
     * with one that plays the sound of the same number.
     */
    public void unlockBottomButtons() {
        Ln.d("Unlocked");
        button08.setImageResource(R.drawable.selector_button_08);
        button08.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(8);
            }
        });
        button09.setImageResource(R.drawable.selector_button_09);
        button09.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(9);
            }
        });
        button10.setImageResource(R.drawable.selector_button_10);
        button10.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(10);
            }
        });
        button11.setImageResource(R.drawable.selector_button_11);
        button11.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(11);
            }
        });
        button12.setImageResource(R.drawable.selector_button_12);
        button12.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(12);
            }
        });
        button13.setImageResource(R.drawable.selector_button_13);
        button13.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(13);
            }
        });
        button14.setImageResource(R.drawable.selector_button_14);
        button14.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(14);
            }
        });
        // Also replaces button 15's restore listener, so the restore request is no longer
        // reachable once unlocked.
        button15.setImageResource(R.drawable.selector_button_15);
        button15.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundManager.playStaticSound(15);
            }
        });
    }

}
