package zenralio.shared.fyi;

import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import zenralio.app.R;
import zenralio.shared.ui.component.LinkTextView;

/**
 * Makes the row views of the FYI table. A row shows its headline (bold while unread); an opened
 * row also shows its body. Tapping a row opens it; tapping an opened one shows its extended HTML
 * (or closes it when it has none).
 */
public class BaseFyiRowLogic {

    private final BaseFyiListLogic m_logic;

    public BaseFyiRowLogic(BaseFyiListLogic logic) {
        m_logic = logic;
    }

    public BaseFyiListLogic logic() {
        return m_logic;
    }

    public BaseFyiRowHolder createHolder(View view, FyiSubscriptionActivityBase subscription) {
        return createRowHolder(view, subscription);
    }

    public BaseFyiRowHolder createRowHolder(View view, FyiSubscriptionActivityBase subscription) {
        return new BaseFyiRowHolder(view, subscription);
    }

    /**
     * The views of one row (fyi_title, fyi_details and the whole row as the click area). Rows of
     * the impact list also have the disclaimer text (fyi_disclaimer), and their details view is a
     * LinkTextView (linkText).
     */
    public static class BaseFyiRowHolder extends RecyclerView.ViewHolder {
        public final FyiSubscriptionActivityBase subscription;
        public final TextView titleText;
        public final TextView detailsText;
        public final View clickView;
        /** The details view under the name of the impact rows. */
        public final TextView descriptionText;
        /** The details view when it is a LinkTextView (impact rows), else null. */
        public final LinkTextView linkText;
        /** The disclaimer of an opened row (impact rows), else null. */
        protected final TextView m_disclaimerText;

        public BaseFyiRowHolder(View view, FyiSubscriptionActivityBase subscription) {
            super(view);
            this.subscription = subscription;
            titleText = view.findViewById(R.id.fyi_title);
            detailsText = view.findViewById(R.id.fyi_details);
            clickView = view;
            descriptionText = detailsText;
            linkText = detailsText instanceof LinkTextView ? (LinkTextView) detailsText : null;
            m_disclaimerText = view.findViewById(R.id.fyi_disclaimer);
        }

        public void bind(FyiTableRow row) {
            resetRow(row);
            if (row != null) {
                populate(row);
                bindClick(row);
            }
            bindVisibility(row);
        }

        /** Details are shown for an opened row only. */
        public void bindVisibility(FyiTableRow row) {
            boolean open = row != null && row.rowState().isOpened();
            detailsText.setVisibility(open ? View.VISIBLE : View.GONE);
        }

        public void bindClick(FyiTableRow row) {
            clickView.setOnClickListener(createClickListener(row));
        }

        /** Opens a closed row; an opened one shows its extended HTML. */
        public View.OnClickListener createClickListener(FyiTableRow row) {
            final String id = row.id();
            return v -> {
                BaseFyiTableModelAdapter adapter = adapter();
                FyiTableRow current = adapter != null ? adapter.getRow(id) : null;
                if (current == null) {
                    return;
                }
                if (current.rowState().isOpened() && current.message().hasExtendedHtml()) {
                    subscription.showExtendedHtml(id);
                } else {
                    adapter.onRowClicked(id);
                }
            };
        }

        public void resetRow(FyiTableRow row) {
            titleText.setText("");
            detailsText.setText("");
            clickView.setOnClickListener(null);
        }

        /** Fills the row's views from the row (the disclaimer text too, where the row shows one). */
        public void populate(FyiTableRow row) {
            bindRow(row);
            if (m_disclaimerText != null) {
                m_disclaimerText.setText(row.item().getDisclaimer());
            }
        }

        public void bindRow(FyiTableRow row) {
            titleText.setText(row.headline());
            titleText.setTypeface(null, row.isUnread() ? Typeface.BOLD : Typeface.NORMAL);
            detailsText.setText(row.body());
        }

        BaseFyiTableModelAdapter adapter() {
            Object a = subscription.getTableModel().getAdapter();
            return a instanceof BaseFyiTableModelAdapter ? (BaseFyiTableModelAdapter) a : null;
        }
    }
}
