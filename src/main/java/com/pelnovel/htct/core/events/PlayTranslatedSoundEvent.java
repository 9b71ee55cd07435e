/*
 * Event carrying one long, timeRecorded, set through its constructor.
 */
package com.pelnovel.htct.core.events;

public class PlayTranslatedSoundEvent {
    public long timeRecorded;

    public PlayTranslatedSoundEvent(long timeRecorded) {
        this.timeRecorded = timeRecorded;
    }
}
