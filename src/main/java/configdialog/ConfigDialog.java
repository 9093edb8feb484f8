package configdialog;

import android.app.Dialog;
import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zenralio.shared.activity.configmenu.PageConfigContext;

/**
 * A screen's page configuration dialog: one row per configuration item. A click runs the item's
 * action and closes the dialog unless the item keeps it open. setItems updates which rows are
 * enabled, matched by title.
 */
public class ConfigDialog extends Dialog
{
	private final LinearLayout m_list;
	private final List<PageConfigContext> m_items;
	private final List<TextView> m_rows = new ArrayList<>();

	public ConfigDialog(Context context, List<PageConfigContext> items)
	{
		super(context);
		m_items = items != null ? items : new ArrayList<>();
		m_list = new LinearLayout(context);
		m_list.setOrientation(LinearLayout.VERTICAL);
		final int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		for (PageConfigContext item : m_items)
		{
			TextView row = new TextView(context);
			row.setText(item.getTitle());
			row.setPadding(padding, padding, padding, padding);
			row.setEnabled(item.getEnabled());
			row.setOnClickListener(v -> onItemClicked(item));
			m_rows.add(row);
			m_list.addView(row);
		}
		ScrollView scroll = new ScrollView(context);
		scroll.addView(m_list);
		setContentView(scroll);
	}

	private void onItemClicked(PageConfigContext item)
	{
		item.run();
		if (item.dismissesMenu())
		{
			dismiss();
		}
	}

	public List<PageConfigContext> items()
	{
		return m_items;
	}

	/** Each pair is a row title and whether that row is enabled. */
	public void setItems(List<Pair<String, Boolean>> states)
	{
		for (Pair<String, Boolean> state : states)
		{
			for (int i = 0; i < m_items.size(); i++)
			{
				String title = m_items.get(i).getTitle();
				if (title != null && title.equals(state.first))
				{
					m_rows.get(i).setEnabled(Boolean.TRUE.equals(state.second));
				}
			}
		}
	}

	public View rowAt(int index)
	{
		return m_rows.get(index);
	}
}
