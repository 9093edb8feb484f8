package zenralio.impact.contractdetails3.sections;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import zenralio.activity.base.BaseFragment;
import zenralio.app.R;
import zenralio.impact.orders.ImpactLegsView;
import zenralio.shared.activity.base.BaseSubscription;

import control.AppConfig;
import control.Record;

/**
 * The legs section of a combo contract: the legs of the record named by the arguments
 * ("zenralio.activity.conidExchange"), drawn by the layout's {@link ImpactLegsView}.
 */
public class ContractDetailsLegsFragment extends BaseFragment<BaseSubscription> {
    protected ImpactLegsView m_legsView;

    /** The section reads the record the host screen already subscribes to; it has no data of its own. */
    @Override
    public BaseSubscription createSubscription(BaseSubscription.SubscriptionKey subscriptionKey, Object... extraArguments) {
        return null;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.contract_details_3_legs, container, false);
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        m_legsView = view.findViewById(R.id.legs_view);
        updateFromRecord();
    }

    @Override
    public void onResumeGuarded() {
        super.onResumeGuarded();
        updateFromRecord();
    }

    private void updateFromRecord() {
        final Bundle arguments = getArguments();
        final String key = arguments != null ? arguments.getString("zenralio.activity.conidExchange") : null;
        final Record record = key != null ? AppConfig.instance().findRecord(key) : null;
        if (record != null && m_legsView != null) {
            updateUiFromRecordImpl(record);
        }
    }

    /** Draws the record's legs, each labelled with its side. */
    public void updateUiFromRecordImpl(Record record) {
        m_legsView.setLegs(record);
    }
}
