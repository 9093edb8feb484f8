/*
 * Base section that shows a collapsible tooltip from the current record's tooltip override.
 * initViews finds the tooltip views and wires clicks to toggleExpanded. setRecord stores the
 * record that updateText and toggleExpanded later read. updateText writes the override only when
 * ViewTextUtil.canShowText allows. A click switches between one line and unlimited lines, but only
 * when the override is non-empty.
 */
package zenralio.activity.contractdetails2;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.app.R;
import zenralio.shared.activity.orders.OrderEntryActivity;
import zenralio.shared.util.ViewTextUtil;

import app.contracts2.ContractInfo;

import control.Record;

import strings.StringUtils;

public abstract class TooltipSection extends BaseCdSectionWrapper {

    public Record currentRecord;
    public View tooltipContainer;
    public TextView tooltipText;

    public TooltipSection(String sectionKey, ViewGroup container, OrderEntryActivity activity, ContractInfo contractInfo, int layoutId,
                          String title, boolean fullHtml) {
        super(sectionKey, container, activity, contractInfo, layoutId, title, fullHtml);
    }

    public final void initTooltip() {
        View sectionView = getSectionView();
        this.tooltipContainer = sectionView.findViewById(R.id.zigzagTooltip);
        this.tooltipText = tooltipContainer.findViewById(R.id.tooltip);
        this.tooltipContainer.setOnClickListener(this::toggleExpanded);
    }

    public final void toggleExpanded(View view) {
        final Record record = currentRecord;
        final String tooltipOverride = record != null ? record.getTooltipOverride() : null;
        if (StringUtils.isNotEmpty(tooltipOverride)) {
            // True while collapsed to one line. A max of 1 becomes Integer.MAX_VALUE, and any
            // other value goes back to 1.
            boolean expanded = tooltipText.getMaxLines() == 1;
            tooltipText.setMaxLines(expanded ? Integer.MAX_VALUE : 1);
        }
    }

    public void setRecord(Record record) {
        currentRecord = record;
    }

    /**
     * Nothing happens without a record. updateText needs initTooltip to have run first, since it
     * reads the tooltip views.
     */
    public void updateText(){
        final Record record = currentRecord;
        if(record != null){
            String tooltipText = record.getTooltipOverride();
            if(ViewTextUtil.canShowText(this.tooltipContainer, tooltipText))
                this.tooltipText.setText(tooltipText);
        }
    }

    @Override
    public void initViews() {
        initTooltip();
    }
}
