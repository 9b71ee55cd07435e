/*
 * Empty event DashboardFragment posts when a locked button 08–14 is tapped.
 */
package com.pelnovel.htct.core.events;

public class PurchaseRequestEvent {

    public PurchaseRequestEvent() {
    }

}
