/*
 * Draws a contract's spreads as plain TextView rows in a LinearLayout, rebuilding the whole list
 * on each setData call. Group rows get a "+" or "- " prefix by expanded state, and an expanded
 * group lists one row per side. A tap on a group toggles it. A tap on a side selects it in the
 * model and may request its data. Both taps call setData again to redraw. The list reference is
 * held only from view creation to view destruction.
 */
package zenralio.activity.caltelor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import caltelor.CalteLorSubscription;
import spreadmodel.SpreadGroup;
import spreadmodel.SpreadLeg;
import spreadmodel.SpreadModel;
import spreadmodel.SpreadRow;
import spreadmodel.SpreadSide;
import zenralio.activity.base.BaseFragment;
import zenralio.app.R;

/**
 * The futures spreads of a contract: one row per spread kind; a tap on a kind opens it and shows
 * its ratios with the legs bought and sold; a tap on a ratio picks that spread. The subscription
 * asks the server for the spreads and calls setData when they arrive.
 */
public abstract class CalteLorFragment extends BaseFragment<CalteLorSubscription> {
    private LinearLayout m_list;

    @Override
    public void onCreateGuarded(Bundle savedInstanceState) {
        // The subscription is set up at creation; once the view exists, setData reads whatever
        // spreads it already holds.
        getOrCreateSubscription();
    }

    @Override
    public View onCreateViewGuarded(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.future_spreads_section, container, false);
        m_list = view.findViewById(R.id.spreads_list);
        return view;
    }

    @Override
    public void onViewCreatedGuarded(View view, Bundle savedInstanceState) {
        setData();
    }

    @Override
    public void onDestroyViewGuarded() {
        super.onDestroyViewGuarded();
        m_list = null;
    }

    /** Shows the subscription's spreads (nothing before they arrive). */
    public void setData() {
        LinearLayout list = m_list;
        CalteLorSubscription subscription = getSubscription();
        // Returns early when there is no view yet, the view was destroyed, or there is no
        // subscription, so setData may be called at any point.
        if (list == null || subscription == null) {
            return;
        }
        // Every call clears and rebuilds all rows, so expansion and selection always reflect the
        // current group and model state.
        list.removeAllViews();
        List<SpreadRow> spreads = subscription.getSpreads();
        SpreadModel model = subscription.getSpreadModel();
        // A null spread list shows nothing, and rows whose kind is not a group are skipped.
        for (int g = 0; spreads != null && g < spreads.size(); g++) {
            if (spreads.get(g).getKind() != SpreadRow.KIND_GROUP) {
                continue;
            }
            final SpreadGroup group = (SpreadGroup) spreads.get(g);
            TextView header = row(list, (group.isExpanded() ? "- " : "+ ") + group.getLabel());
            header.setOnClickListener(v -> {
                group.toggleExpanded();
                setData();
            });
            if (!group.isExpanded()) {
                continue;
            }
            List<SpreadSide> sides = group.getLegs();
            for (int s = 0; s < sides.size(); s++) {
                final SpreadSide side = sides.get(s);
                // The loop indexes are copied into final locals so the click lambda can capture
                // them.
                final int groupIndex = g;
                final int sideIndex = s;
                TextView sideRow = row(list, "  " + side.getRatio().getRatio() + "  " + legs(side.getBuyLegs(), "+") + " " + legs(side.getSellLegs(), "-"));
                sideRow.setSelected(model.isSelected(g, s));
                sideRow.setOnClickListener(v -> {
                    model.select(groupIndex, sideIndex);
                    // The model selection always changes, but spread data is requested only when
                    // the tapped ratio has a conid.
                    if (side.getRatio().getConid() != null) {
                        subscription.requestSpreadData(side.getRatio().getConid());
                    }
                    setData();
                });
            }
        }
    }

    /**
     * For example, legs A and B with sign "+" give "+A +B"; an empty leg list gives an empty
     * string.
     */
    private static String legs(List<SpreadLeg> legs, String sign) {
        List<String> names = new ArrayList<>();
        for (SpreadLeg leg : legs) {
            names.add(sign + leg.getInfo().getDescription());
        }
        return String.join(" ", names);
    }

    private static TextView row(LinearLayout list, String text) {
        TextView row = new TextView(list.getContext());
        row.setText(text);
        // setPadding takes pixels, so rows get 12 px above and below regardless of screen density.
        row.setPadding(0, 12, 0, 12);
        list.addView(row);
        return row;
    }
}
