/*
 * Starts a Flurry analytics session, keyed by a string resource, each time the dashboard activity
 * starts.
 */
package com.pelnovel.htct.premium;

import com.pelnovel.htct.core.Dashboard;
import com.flurry.android.FlurryAgent;

public class PaidDashboard extends Dashboard {

	@Override
	protected void onStart() {
		   super.onStart();
		   String flurryId = getResources().getString(R.string.flurry_id);
		   FlurryAgent.onStartSession(this, flurryId);     
	}
}
