package zenralio.activity.contractdetails4;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;

import zenralio.activity.base.BaseActivity;
import zenralio.activity.base.BaseFragment;
import zenralio.activity.contractdetails.ContractDetailsData;
import zenralio.activity.contractdetails4.section.ContractDetails4SectionFragLogic;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.activity.base.FragmentStateMask;
import zenralio.shared.activity.base.RoRwSwitchLogic2;

/**
 * Base of the native sections of the contract details screen. The section learns from its
 * arguments which section it is and from its host the contract shown; its subscription is made
 * from both (createSubscriptionImpl) and kept under a key of the section and the screen.
 */
public abstract class ContractDetails4BaseFragment<S extends BaseSubscription> extends BaseFragment<S> implements ContractDetailsSubscriber {
    private ContractDetails4SectionFragLogic m_fragLogic;
    private boolean m_destroyed;
    private final FragmentStateMask m_states = new FragmentStateMask(this);

    public abstract S createSubscriptionImpl(BaseSubscription.SubscriptionKey key, ContractDetails4SectionFragLogic fragLogic, ContractDetailsData cdData, Object... args);

    /** Throws until onAttach has run. */
    public ContractDetails4SectionFragLogic fragmentLogic() {
        if (m_fragLogic == null) {
            throw new IllegalStateException("Fragment logic was not initialized");
        }
        return m_fragLogic;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        m_fragLogic = new ContractDetails4SectionFragLogic(getArguments(), this);
        super.onAttach(context);
    }

    @Override
    public S createSubscription(BaseSubscription.SubscriptionKey key, Object... extraArguments) {
        ContractDetails4SectionFragLogic logic = fragmentLogic();
        return createSubscriptionImpl(key, logic, logic.getCdData(), extraArguments);
    }

    @Override
    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        ContractDetails4SectionFragLogic logic = fragmentLogic();
        return createSubscriptionKeyImpl(getClass().getName() + "_" + logic.instanceId(), null, logic.carouselIndex());
    }

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        m_states.create();
        // The subscription exists before the base binds it to the host.
        getOrCreateSubscription();
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        m_states.resume();
    }

    @Override
    public void onPauseGuarded() {
        super.onPauseGuarded();
        m_states.pause();
    }

    @Override
    public void onDestroy() {
        m_destroyed = true;
        m_states.setFlag(FragmentStateMask.destroyedFlag);
        super.onDestroy();
    }

    /** The section's states (created, paused, visible, destroyed). */
    public FragmentStateMask states() {
        return m_states;
    }

    /** The read-only/read-write switch of the hosting screen, which starts the section's screens. */
    public RoRwSwitchLogic2 roRwSwitchLogic() {
        return ((BaseActivity) requireActivity()).roRwSwitchLogic();
    }

    public boolean isDestroyed() {
        return m_destroyed;
    }

    /**
     * Height of the bottom sheet over the sections when the section is made; null leaves the
     * margin as it is (the sheet tells its later heights by the "bottomSheetHeightChanged"
     * broadcast).
     */
    public Integer bottomSheetHeight() {
        return null;
    }
}
