/*
 * Event with a doNotifyUser flag; DashboardFragment posts it with true from locked button 15.
 */
package com.pelnovel.htct.core.events;

public class PurchaseRestoreEvent {

    public boolean doNotifyUser;

    public PurchaseRestoreEvent(boolean doNotifyUser) {
        this.doNotifyUser = doNotifyUser;
    }

}
