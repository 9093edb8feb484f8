/*
 * Holds one column's id, descriptor, main label, sub-label and flag, and precomputes a read-only
 * list of whichever labels are non-null; the flag decides which single label is shown.
 */
package app.pricechart;

import column.WebAppColumnsDescriptorWrapper;

import java.util.ArrayList;
import java.util.List;

public class ColumnHeader {
    public final int columnId;
    public final WebAppColumnsDescriptorWrapper.ColumnDescriptor descriptor;
    public final String label;
    public final String subLabel;
    public final Boolean flag;
    public final List labels;

    public ColumnHeader(int columnId, WebAppColumnsDescriptorWrapper.ColumnDescriptor descriptor, String label, String subLabel, Boolean flag) {
        this.columnId = columnId;
        this.descriptor = descriptor;
        this.label = label;
        this.subLabel = subLabel;
        this.flag = flag;
        // The list holds label then subLabel and skips nulls, so it has zero, one or two entries.
        List labels = new ArrayList();
        if (label != null) {
            labels.add(label);
        }

        if (subLabel != null) {
            labels.add(subLabel);
        }

        this.labels = Lists.unmodifiable(labels);
    }

    public List getLabels() {
        return this.labels;
    }

    public WebAppColumnsDescriptorWrapper.ColumnDescriptor getDescriptor() {
        return this.descriptor;
    }

    public String getDisplayLabel() {
        // Only Boolean.TRUE selects label; false or a null flag both give subLabel.
        return Boolean.TRUE.equals(this.flag) ? this.label : this.subLabel;
    }

    public int getColumnId() {
        return this.columnId;
    }

    public String getLabel() {
        return this.label;
    }

    public String getSubLabel() {
        return this.subLabel;
    }

    public Boolean getFlag() {
        return this.flag;
    }
}
