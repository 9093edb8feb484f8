/*
 * Shows a bond's order-entry description in a plain TextView made in code. newInstance puts only
 * the record's conid-exchange key into the arguments; each onResume looks the record up again
 * through AppConfig and reads the description field, and shows empty text when the key or the
 * value is missing.
 */
package zenralio.activity.contractdetails4.section;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import zenralio.activity.contractdetails.BondDataField;

import control.AppConfig;
import control.Record;

/** The description of a bond (its record's description field), shown under the order ticket. */
public class BondDescriptionFragment extends Fragment {
    private static final String RECORD_KEY = "bond_record_key";

    private TextView m_text;

    public static BondDescriptionFragment newInstance(Record record) {
        BondDescriptionFragment fragment = new BondDescriptionFragment();
        Bundle args = new Bundle();
        // Only the record's key goes into the arguments, a string a Bundle can hold; the record
        // itself is fetched again when shown.
        args.putString(RECORD_KEY, record.getConidExch());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        m_text = new TextView(inflater.getContext());
        return m_text;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The description may have arrived since the view was made.
        String key = requireArguments().getString(RECORD_KEY);
        String value = key != null ? BondDataField.ORDER_ENTRY_DESCRIPTION.valueOf(AppConfig.instance().getRecord(key)) : null;
        m_text.setText(value != null ? value : "");
    }
}
