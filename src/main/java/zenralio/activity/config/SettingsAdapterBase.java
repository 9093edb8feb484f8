package zenralio.activity.config;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import zenralio.shared.activity.config.SettingScreen;

/**
 * The list of a settings screen: one row (view type 0) per entry of getItems, then a footer (view
 * type 1). Choosing an entry is passed to the screen (Host).
 */
public abstract class SettingsAdapterBase extends RecyclerView.Adapter<SettingViewHolder> {
    public static final int TYPE_ITEM = 0;
    public static final int TYPE_FOOTER = 1;

    /** The screen that shows the list and opens the chosen entry. */
    public interface Host {
        void onSettingSelected(SettingItem item);
    }

    /** One entry: the settings screen it opens; showChevron is false for entries that open no settings page (web pages). */
    public static class SettingItem {
        private final SettingScreen m_screen;
        private final boolean m_showChevron;

        public SettingItem(SettingScreen screen) {
            this(screen, true);
        }

        public SettingItem(SettingScreen screen, boolean showChevron) {
            m_screen = screen;
            m_showChevron = showChevron;
        }

        public SettingScreen getScreen() {
            return m_screen;
        }

        public boolean getShowChevron() {
            return m_showChevron;
        }
    }

    private final Host m_host;

    public SettingsAdapterBase(Host host) {
        m_host = host;
    }

    public abstract List<SettingItem> getItems();

    void onItemClicked(SettingItem item) {
        m_host.onSettingSelected(item);
    }

    @Override
    public int getItemCount() {
        return getItems().size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position < getItems().size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    public void onBindViewHolder(@NonNull SettingViewHolder holder, int position) {
        if (holder instanceof BaseSettingViewHolder && position < getItems().size()) {
            ((BaseSettingViewHolder) holder).bind(getItems().get(position));
        }
    }
}
