package com.pelnovel.htct.billing;

import android.content.Context;
import android.widget.Toast;

import com.android.vending.billing.BillingStore;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.pelnovel.htct.R;
import com.pelnovel.htct.core.BusHolder;
import com.pelnovel.htct.core.events.PurchaseRequestEvent;
import com.pelnovel.htct.core.events.PurchaseResponseEvent;
import com.pelnovel.htct.core.events.PurchaseRestoreEvent;
import com.squareup.otto.Subscribe;

/**
 * Answers the locked buttons: asks the store to buy or restore the upgrade and posts a
 * PurchaseResponseEvent with the store's answer.
 */
@Singleton
public class PurchaseManager {

  private final BusHolder bus;
  private final Context context;

  /**
   * There is one instance for the app, so it joins the bus once, when it is created.
   */
  @Inject
  private PurchaseManager(final Context context, final BusHolder bus) {

    this.context = context;
    this.bus = bus;
    bus.register(this);

  }

  @Subscribe
  public void onPurchaseRequest(PurchaseRequestEvent event) {

    bus.post(new PurchaseResponseEvent(BillingStore.purchase(getSku())));

  }

  @Subscribe
  public void onPurchaseRestore(PurchaseRestoreEvent event) {

    final boolean owned = BillingStore.isOwned(getSku());

    if(owned) {

      bus.post(new PurchaseResponseEvent(true));

    }

    if(event.doNotifyUser) {

      Toast.makeText(context, owned ? R.string.purchase_restored : R.string.nothing_to_restore,
          Toast.LENGTH_LONG).show();

    }

  }

  private String getSku() {

    return Constants.DEBUG ? Constants.PURCHASE_TEST_SKU : Constants.PURCHASE_SKU;

  }

}
