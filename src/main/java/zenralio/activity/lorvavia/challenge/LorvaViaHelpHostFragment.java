/*
 * Supplies the help screen's controller: an anonymous IbKeyBaseController that creates a
 * LorvaViaHelpFragment. That controller registers and unregisters no listener, returns null as its
 * FeatureGate controller, and tags its fragment transactions with a prefix built once from "HLP".
 * getTransactionPrefix exposes the same value the controller returns from getTransactionTag.
 */
package zenralio.activity.lorvavia.challenge;

import android.os.Bundle;

import zenralio.activity.lorvavia.LorvaViaFragmentController;
import zenralio.activity.lorvavia.LorvaViaHostFragment;

import controllers.IbKeyBaseController;

import features.FeatureGate;

public class LorvaViaHelpHostFragment extends LorvaViaHostFragment<LorvaViaFragmentController, FeatureGate>
{
    private static final String TRANSACTION_PREFIX = FeatureGate.makeTransactionPrefix("HLP");

    public static String getTransactionPrefix()
    {
        return TRANSACTION_PREFIX;
    }

    @Override
    public LorvaViaFragmentController createController(Bundle savedInstanceState, int containerId)
    {
        return new IbKeyBaseController(savedInstanceState, this, containerId)
        {
            @Override
            public void registerListener()
            {}


            @Override
            public FeatureGate getController()
            {
                return null;
            }


            @Override
            public LorvaViaHelpFragment createFragment()
            {
                return new LorvaViaHelpFragment();
            }


            @Override
            public String getTransactionTag()
            {
                return getTransactionPrefix();
            }


            @Override
            public void unregisterListener()
            {}
        };
    }
}
