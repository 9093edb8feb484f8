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
import control.RecordFieldSource;
import marketdata.ColumnIds;
import marketdata.IntFlags;

/**
 * The legs section of a combo contract: the legs of the record named by the arguments
 * ("zenralio.activity.conidExchange"), drawn by the layout's {@link ImpactLegsView}.
 */
public class ContractDetailsLegsFragment extends BaseFragment<BaseSubscription> {
    protected ImpactLegsView m_legsView;
    /** The record whose leg records are subscribed while the section shows. */
    private Record m_legsRecord;

    /** Each leg's data (its description names the leg's row) redraws the legs as it arrives. */
    private final RecordFieldSource m_legListener = new RecordFieldSource() {
        @Override
        public IntFlags getFields() {
            return new IntFlags(ColumnIds.SYMBOL, ColumnIds.SEC_TYPE, ColumnIds.CONTRACT_DESCRIPTION);
        }

        @Override
        public void onRecordChanged(Record legRecord) {
            runOnUiThread(ContractDetailsLegsFragment.this::updateFromRecord);
        }
    };

    /** The section reads the record the host screen already subscribes to; it subscribes only its legs' records. */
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
        final Bundle arguments = getArguments();
        m_legsRecord = arguments != null ? AppConfig.instance().findRecord(arguments.getString("zenralio.activity.conidExchange")) : null;
        if (m_legsRecord != null) {
            m_legsRecord.subscribeAllLegs(m_legListener, false);
        }
    }

    @Override
    public void onPauseGuarded() {
        super.onPauseGuarded();
        if (m_legsRecord != null) {
            m_legsRecord.unsubscribeAllLegs(m_legListener, false);
            m_legsRecord = null;
        }
    }

    private void updateFromRecord() {
        final Bundle arguments = getArguments();
        final String key = arguments != null ? arguments.getString("zenralio.activity.conidExchange") : null;
        final Record record = key != null ? AppConfig.instance().findRecord(key) : null;
        if (record != null && m_legsView != null) {
            updateUiFromRecordImpl(record);
        }
    }

    /** Draws the record's legs, each labelled with its side, ratio and (once its data came) description. */
    public void updateUiFromRecordImpl(Record record) {
        m_legsView.setLegs(record);
    }
}
