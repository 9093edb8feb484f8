/*
 * Picks the row view once, at construction, from the item's type: a separator, a custom layout
 * that the item's optional binder fills, or the standard title row. In the standard row, one tap
 * handler flips the switch, runs the item or opens the host's feedback form, and then closes the
 * menu if the item asks. getView returns that same view each time.
 */
package pageconfig;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import zenralio.activity.base.FeedbackHost;
import zenralio.app.R;
import zenralio.shared.activity.configmenu.ConfigMenuItems;
import zenralio.shared.activity.configmenu.PageConfigContext;

/**
 * The row of one page configuration item: a separator, a custom row bound by the item, a switch
 * showing the item's state, or an action. Running an item closes the menu unless the item keeps it
 * open (PageConfigContext.dismissesMenu).
 */
public class ConfigItemView {
    private final View m_view;

    public ConfigItemView(final PageConfigContext item, LayoutInflater inflater, ViewGroup container,
                          final ConfigMenuItems itemsSource, final Activity ownerActivity) {
        switch (item.getType()) {
            case SEPARATOR:
                m_view = new View(inflater.getContext());
                // Translucent black fill (ARGB) that marks the separator line.
                m_view.setBackgroundColor(0x33000000);
                break;
            case CUSTOM:
                m_view = inflater.inflate(item.getLayoutId(), container, false);
                // The binder is optional; without one the custom layout stays as inflated.
                if (item.getBinder() != null) {
                    item.getBinder().bind(m_view, itemsSource);
                }
                break;
            default:
                m_view = inflater.inflate(R.layout.page_config_item, container, false);
                final TextView title = m_view.findViewById(R.id.item_title);
                final CompoundButton toggle = m_view.findViewById(R.id.page_config_switch);
                // Both switch types show the toggle; every other type is a plain action row with
                // the toggle hidden.
                final boolean isSwitch = item.getType() == PageConfigContext.PageConfigType.SWITCH
                        || item.getType() == PageConfigContext.PageConfigType.SWITCH_DISMISS;
                title.setText(titleOf(item));
                toggle.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
                if (isSwitch) {
                    // Only a Boolean TRUE state checks the switch; a null or other state shows it
                    // off.
                    toggle.setChecked(Boolean.TRUE.equals(item.getState()));
                }
                // A disabled row ignores taps, so the click listener below does not fire.
                m_view.setEnabled(item.getEnabled());
                m_view.setOnClickListener(v -> {
                    if (isSwitch) {
                        // The switch flips on screen before the item runs; its state is not read
                        // back from the item afterwards.
                        toggle.setChecked(!toggle.isChecked());
                    }
                    // A feedback item opens the form only when the activity is a FeedbackHost;
                    // otherwise it runs like any other item.
                    if (item.getType() == PageConfigContext.PageConfigType.FEEDBACK && ownerActivity instanceof FeedbackHost) {
                        ((FeedbackHost) ownerActivity).startFeedbackForm();
                    } else {
                        item.run();
                    }
                    if (item.dismissesMenu()) {
                        itemsSource.dismissPageConfigurationDialog();
                    }
                });
                break;
        }
    }

    /**
     * An explicit title wins, then the feedback default, then the string id; an id of 0 gives an
     * empty title.
     */
    private static String titleOf(PageConfigContext item) {
        if (item.getTitle() != null) {
            return item.getTitle();
        }
        if (item.getType() == PageConfigContext.PageConfigType.FEEDBACK) {
            return app.resources.AndroidResources.getString(R.string.shell_page_config_feedback);
        }
        return item.getTitleStringId() != 0 ? app.resources.AndroidResources.getString(item.getTitleStringId()) : "";
    }

    /** The row (not yet attached to the menu). */
    public View getView() {
        return m_view;
    }
}
