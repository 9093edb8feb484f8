package zenralio.shared.chart;

import android.app.Activity;

import control.Record;

import zenralio.activity.contractdetails.ContractDetailsData;

/**
 * What a chart screen's logic keeps: its host and the record of the contract the host's intent
 * names.
 */
public abstract class ChartLogicBase {
    private ChartHost m_host;
    private Record m_record;

    public void init(ChartHost host) {
        m_host = host;
        m_record = host instanceof Activity ? new ContractDetailsData(((Activity) host).getIntent()).getRecord() : null;
    }

    public ChartHost host() {
        return m_host;
    }

    public Activity activity() {
        return m_host instanceof Activity ? (Activity) m_host : null;
    }

    public Record getRecord() {
        return m_record;
    }

    public abstract ChartPaintCallback getChartPaintCallback();
}
