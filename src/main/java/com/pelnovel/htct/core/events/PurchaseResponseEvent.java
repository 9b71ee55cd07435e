/*
 * Event whose succeeded flag DashboardFragment checks before recording a purchase and unlocking.
 */
package com.pelnovel.htct.core.events;

public class PurchaseResponseEvent {

    public boolean succeeded;

    public PurchaseResponseEvent(boolean succeeded) {
        this.succeeded = succeeded;
    }

}
