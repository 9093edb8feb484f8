/*
 * Binds the error screens to the generic host by building a LorvaViaErrorsController from the
 * given saved state and container whenever one is requested.
 */
package zenralio.activity.debug.lorvavia;

import features.FeatureGate;

import android.os.Bundle;

import zenralio.activity.lorvavia.LorvaViaHostFragment;

public class LorvaViaErrorsHostFragment extends LorvaViaHostFragment<LorvaViaErrorsController, FeatureGate> {

	@Override
	public LorvaViaErrorsController createController(Bundle savedInstanceState, int containerViewId) {
		return new LorvaViaErrorsController(savedInstanceState, this, containerViewId);
	}
}
