/*
 * Renders the EXT_POSITION table column, whose cells show only a label and never a value. Each
 * view holder decides once, when it is created, whether the label may appear: it appears if the
 * constructor flag forces it or the persisted setting enables it. bind applies that visibility
 * before the base binding runs, and updateLabel shows the row's label text only when it is not
 * empty.
 */
package zenralio.activity.selectcontract;

import android.view.View;
import android.widget.TextView;

import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.ui.table.TableRenderer;
import zenralio.shared.ui.table.TableRowBase;
import zenralio.shared.ui.table.TableViewHolder;
import zenralio.shared.ui.table.TableViewHolderBase;
import zenralio.shared.util.BaseUIUtil;

import model.ContractRow;
import rows.EditableRow;

import marketdata.ColumnIds;

import strings.StringUtils;

public class ExtPositionColumn extends TableRowBase implements TableRenderer {
    public final boolean forceVisible;

    public ExtPositionColumn() {
        this(false);
    }

    public ExtPositionColumn(boolean forceVisible) {
        this.forceVisible = forceVisible;
    }

    @Override
    public Integer[] getSupportedTypes() {
        return new Integer[]{ColumnIds.EXT_POSITION};
    }

    @Override
    public TableViewHolder createViewHolder(View view) {
        // The setting is read when the holder is created, so a later change to it affects only
        // holders created after that.
        return new ExtPositionViewHolder(view, this.forceVisible || PersistentSettings.INSTANCE.isShowExtPosition());
    }

    public static class ExtPositionViewHolder extends TableViewHolderBase.BaseViewHolder {
        public final boolean showExtPosition;

        public ExtPositionViewHolder(View view, boolean showExtPosition) {
            super(view);
            this.showExtPosition = showExtPosition;
        }

        /**
         * Value text and color are ignored; the label is the only thing this column draws.
         */
        @Override
        public void setValueText(CharSequence value) {
        }

        @Override
        public void setValueColor(int color) {
        }

        @Override
        public void updateLabel(ContractRow row) {
            TextView extPositionView = this.getLabelView();
            String extPosition = row.getLabelObject().getText();
            // Hidden labels also get empty text, so a reused view does not show an earlier row's
            // position.
            if (!StringUtils.isEmpty(extPosition) && this.showExtPosition) {
                extPositionView.setVisibility(View.VISIBLE);
                extPositionView.setText(StringUtils.toDisplay(extPosition));
            } else {
                extPositionView.setVisibility(View.GONE);
                extPositionView.setText("");
            }

        }

        @Override
        public void bind(EditableRow row) {
            BaseUIUtil.setVisibleOrGone(this.getLabelView(), this.showExtPosition);
            super.bind(row);
        }
    }
}
