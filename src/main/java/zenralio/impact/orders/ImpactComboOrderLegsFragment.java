/*
 * Shows the legs of a combo order inside an order-entry screen. On each record update, the legs
 * view is shown only for trades. It is filled with the record's legs, using the side reported by
 * the enclosing BaseOrderEditFragment. That parent is looked up on first use, cached, and
 * forgotten on detach.
 */
package zenralio.impact.orders;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import zenralio.app.R;
import zenralio.impact.contractdetails3.sections.ContractDetailsLegsFragment;
import zenralio.shared.activity.orders.BaseOrderEditFragment;
import zenralio.shared.util.BaseUIUtil;

import control.PositionEventType;
import control.Record;

public class ImpactComboOrderLegsFragment extends ContractDetailsLegsFragment {
    /**
     * Cached parent order screen. It is null until first found and reset in onDetach, so a later
     * attach looks the parent up again instead of reusing a stale fragment.
     */
    BaseOrderEditFragment m_orderEitFragment = null;

    @SuppressLint("MissingSuperCall")
    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contract_details_3_legs, container, false);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        m_orderEitFragment = null;
    }


    @Override
    public void updateUiFromRecordImpl(Record record) {
        // A missing trade flag means the record is not a trade, so the legs view is hidden and not
        // updated.
        final boolean isTrade = record.getTradeFlag() != null;
        BaseUIUtil.setVisibleOrGone(m_legsView, isTrade);

        if (isTrade && m_legsView != null) {
            // If the parent is not a BaseOrderEditFragment the cache stays null, and the legs view
            // stays visible but is never populated.
            if (m_orderEitFragment == null) {
                Fragment parent = getParentFragment();
                if (parent instanceof BaseOrderEditFragment) {
                    m_orderEitFragment = (BaseOrderEditFragment) parent;
                }
            }

            if (m_orderEitFragment != null) {
                // The parent's side code is turned into a PositionEventType, so the legs are drawn
                // for the direction of the order being edited.
                m_legsView.populateLegs(record, PositionEventType.fromCode(m_orderEitFragment.side()));
            }
        }
    }


}
