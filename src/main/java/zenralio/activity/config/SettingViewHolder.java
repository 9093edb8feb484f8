package zenralio.activity.config;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a settings list.
 */
public class SettingViewHolder extends RecyclerView.ViewHolder {
    public SettingViewHolder(View itemView) {
        super(itemView);
    }
}
