/*
 * Empty event with a no-argument constructor; subscribers match it only by its type.
 */
package com.pelnovel.htct.core.events;

public class SwitchLeftEvent {

    public SwitchLeftEvent() {
    }

}
