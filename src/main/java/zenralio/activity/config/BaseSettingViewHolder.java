package zenralio.activity.config;

import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.ImageViewCompat;

import zenralio.app.R;

/**
 * A settings entry row: the screen's icon (tinted with getTintList), its title and, for screens
 * that open a settings page, a chevron. A click tells the adapter which entry was chosen.
 */
public class BaseSettingViewHolder extends SettingViewHolder {
    private final SettingsAdapterBase m_adapter;
    private final ImageView m_icon;
    private final TextView m_title;
    private final ImageView m_chevron;

    public BaseSettingViewHolder(ViewGroup parent, int layoutId, SettingsAdapterBase adapter) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
        m_adapter = adapter;
        m_icon = itemView.findViewById(R.id.setting_logo);
        m_title = itemView.findViewById(R.id.setting_title);
        m_chevron = itemView.findViewById(R.id.setting_chevron);
    }

    /** The tint of the entry's icon; null keeps the icon's own colours. */
    public ColorStateList getTintList() {
        return null;
    }

    public void bind(final SettingsAdapterBase.SettingItem item) {
        if (m_title != null) {
            m_title.setText(item.getScreen().titleResId());
        }
        if (m_icon != null) {
            m_icon.setImageResource(item.getScreen().iconResId());
            ImageViewCompat.setImageTintList(m_icon, getTintList());
        }
        if (m_chevron != null) {
            m_chevron.setVisibility(item.getShowChevron() ? android.view.View.VISIBLE : android.view.View.GONE);
        }
        itemView.setOnClickListener(v -> m_adapter.onItemClicked(item));
    }
}
