/*
 * Empty event with a no-argument constructor; it carries nothing beyond its type.
 */
package com.pelnovel.htct.core.events;

public class SwitchRightEvent {

    public SwitchRightEvent() {
    }

}
