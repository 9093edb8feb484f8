package zenralio.impact.options.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import zenralio.app.R;

import app.contracts2.ContractInfo;
import app.contracts2.SecurityType;

import control.Record;

/**
 * The option ticket's performance section: the option position the order would give (signed
 * size, negative for a sell) in the view the ticket scrolls to (performance_chart).
 */
public class ImpactOptPerfDetailFragment extends Fragment {
    private Record m_record;
    private int m_size;
    private TextView m_chart;

    /** Only options have a performance section. */
    public static boolean allowForSecType(SecurityType secType) {
        return SecurityType.isOptions(secType);
    }

    public void setData(Record record, int size) {
        m_record = record;
        m_size = size;
        bind();
    }

    public void onSizeChanged(int size) {
        m_size = size;
        bind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_chart = new TextView(inflater.getContext());
        m_chart.setId(R.id.performance_chart);
        bind();
        return m_chart;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        m_chart = null;
    }

    private void bind() {
        if (m_chart != null && m_record != null) {
            m_chart.setText(m_size + " " + ContractInfo.describeRecord(m_record));
        }
    }
}
