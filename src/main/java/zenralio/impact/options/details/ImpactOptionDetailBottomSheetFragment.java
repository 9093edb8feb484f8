/*
 * Shows a bottom sheet for one option or combo record, found by the key in its arguments, and
 * keeps its texts current through an ImpactOptionDetailSubscription. The subscription is created
 * together with the views, bound to this fragment once the view exists, and unbound and
 * unsubscribed when the view is destroyed, so each view gets its own subscription. Its update
 * methods fill in the title with bid/ask, one line per leg, the underlying's line and the greeks
 * view. The fragment also implements BaseActivityCallbacks, answering with its subscription, its
 * own view lookup and an activity lookup through ActivityHelper.
 */
package zenralio.impact.options.details;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

import control.AppConfig;
import control.Record;
import impact.details.ImpactOptionDetailSubscription;
import strings.StringUtils;
import zenralio.activity.base.ActivityHelper;
import zenralio.activity.base.BaseActivityCallbacks;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.ui.ImpactOptionGreekView;
import zenralio.shared.ui.TwsBottomSheetDialogFragment;

/**
 * Sheet with the details of an option (or option combo) given by its "conid@exchange" key: its
 * bid and ask, each leg's last price and greeks, and the underlying's last price. Its
 * ImpactOptionDetailSubscription keeps the records subscribed and pushes their changes here.
 */
public class ImpactOptionDetailBottomSheetFragment extends TwsBottomSheetDialogFragment implements BaseActivityCallbacks {
    public static final String CONID_EX = "zenralio.impact.options.details.conidEx";

    private ImpactOptionDetailSubscription m_subscription;
    private TextView m_title;
    private TextView m_quote;
    private TextView m_underlying;
    private LinearLayout m_legs;
    private ImpactOptionGreekView m_greeks;

    public static ImpactOptionDetailBottomSheetFragment newInstance(String conidEx) {
        ImpactOptionDetailBottomSheetFragment fragment = new ImpactOptionDetailBottomSheetFragment();
        Bundle args = new Bundle();
        args.putString(CONID_EX, conidEx);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.impact_option_detail_bottom_sheet, container, false);
        m_title = view.findViewById(R.id.option_detail_title);
        m_quote = view.findViewById(R.id.option_detail_quote);
        m_underlying = view.findViewById(R.id.option_detail_underlying);
        m_legs = view.findViewById(R.id.option_detail_legs);
        m_greeks = view.findViewById(R.id.greek_section);
        // The record is looked up with the same argument key that createSubscriptionKey later
        // builds into the subscription key.
        Record record = AppConfig.instance().getRecord(requireArguments().getString(CONID_EX));
        m_subscription = new ImpactOptionDetailSubscription(createSubscriptionKey(), record);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding waits until the view exists, so updates pushed to this fragment find their text
        // views already set.
        m_subscription.bind(this);
    }

    @Override
    public void onDestroyView() {
        // The subscription is unbound and unsubscribed before super runs, while the fields still
        // point at this view's widgets.
        m_subscription.unbind(this);
        m_subscription.unsubscribe();
        super.onDestroyView();
    }

    /** The option's (or combo's) title and quote. */
    public void updateFromRecordUi(Record record) {
        m_title.setText(StringUtils.notNull(record.getDisplaySymbol()));
        m_quote.setText(StringUtils.notNull(record.getBid()) + " / " + StringUtils.notNull(record.getAsk()));
        // A combo has no greeks of its own; for a combo with exactly one leg, that leg's greeks
        // are bound in updateLegsFromRecordUi.
        if (!record.getConidEx().isCombo()) {
            m_greeks.bind(record);
        }
    }

    /** A leg changed: every leg's line (description and last price) is shown again, and a single leg's greeks. */
    public void updateLegsFromRecordUi(Record leg) {
        // All lines are rebuilt from the subscription's record, not just the changed leg; for
        // example, a change to one leg of a two-leg combo still produces two fresh lines.
        List<Record> legs = m_subscription.getRecord().getLegRecords();
        m_legs.removeAllViews();
        for (Record each : legs) {
            TextView line = new TextView(m_legs.getContext());
            line.setText(StringUtils.notNull(each.getDescription()) + "  " + StringUtils.notNull(each.getLastPrice()));
            m_legs.addView(line);
        }
        // Only with exactly one leg are the changed leg's greeks shown; with two or more the
        // greeks view is left as it was.
        if (legs.size() == 1) {
            m_greeks.bind(leg);
        }
    }

    public void updateUiFromUnderlyingRecord(Record underlying) {
        m_underlying.setText(StringUtils.notNull(underlying.getDisplaySymbol()) + "  " + StringUtils.notNull(underlying.getLastPrice()));
    }

    public BaseSubscription.SubscriptionKey createSubscriptionKey() {
        // The key joins the class name, "@" and the argument key, so sheets for different
        // contracts get different keys, and sheets for the same contract get the same one.
        return new BaseSubscription.SubscriptionKey(getClass().getName() + "@" + requireArguments().getString(CONID_EX));
    }

    @Override
    public void storagePermissionsChanged(boolean shouldBlock) {
    }

    @Override
    public boolean onPrepareDialog(int id, Dialog dialog, Bundle args) {
        return false;
    }

    @Override
    public BaseSubscription getSubscription() {
        return m_subscription;
    }

    @Override
    public Activity getActivityIfSafe() {
        return ActivityHelper.activityIfSafe(this);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    /**
     * Searches only inside this fragment's view, and returns null before the view is created or
     * after it is destroyed.
     */
    @Override
    public View findViewById(int id) {
        View view = getView();
        return view != null ? view.findViewById(id) : null;
    }
}
