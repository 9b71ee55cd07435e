/*
 * Wraps the injected Otto Bus in a singleton, so classes that inject it share one bus instance,
 * and logs each register, unregister and post before passing it through.
 */
package com.pelnovel.htct.core;

import android.util.Log;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.squareup.otto.Bus;

@Singleton
public class BusHolder {

    private static final String TAG = "BusHolder";
    @Inject
    Bus bus;

    public void register(Object subscriber) {
        Log.d(TAG, "Registered with bus");
        bus.register(subscriber);
    }

    /**
     * Otto throws if the subscriber is not currently registered, so each call must pair with an
     * earlier register.
     */
    public void unregister(Object subscriber) {
        Log.d(TAG, "Unregistered with bus");
        bus.unregister(subscriber);
    }

    public void post(Object event) {
        Log.d(TAG, "Posted to bus");
        bus.post(event);
    }

}
