package zenralio.shared.ui.table;

import android.view.View;
import android.widget.TextView;

import zenralio.app.R;

import rows.EditableRow;

/**
 * The one column of a notification row: the notification's text and a close button that
 * dismisses it.
 */
public class NotificationColumn extends TableColumn {

    /** A row that shows a notification. */
    public interface Notification {
        String notificationText();

        /** Told when the user closes the notification. */
        void onClosed();
    }

    public NotificationColumn() {
        super("NOTIFICATION", 1, R.id.inline_notification, null);
    }

    @Override
    public TableViewHolder createViewHolder(View cellView) {
        return new TableViewHolder(cellView) {
            @Override
            public void bind(EditableRow row) {
                if (!(row instanceof Notification)) {
                    return;
                }
                final Notification notification = (Notification) row;
                ((TextView) cellView.findViewById(R.id.inline_notification_text)).setText(notification.notificationText());
                cellView.findViewById(R.id.inline_notification_close).setOnClickListener(v -> notification.onClosed());
            }
        };
    }
}
