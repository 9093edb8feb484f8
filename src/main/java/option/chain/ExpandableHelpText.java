/*
 * Switches a link view between a short plain help string and a longer HTML-derived help text,
 * depending on a position. Link clicks are routed to the given listener, with the link view passed
 * as the clicked view.
 */
package option.chain;

import android.view.View;
import android.widget.TextView;

import app.resources.AndroidResources;

import zenralio.app.R;
import zenralio.shared.ui.component.LinkTextView;
import zenralio.shared.util.BaseUIUtil;

public class ExpandableHelpText {
  public final CharSequence shortHelp, longHelp;
  public final LinkTextView linkView;
  public boolean showingShort;

  public ExpandableHelpText(final LinkTextView linkView, final View.OnClickListener clickListener) {
    this.shortHelp = AndroidResources.getString(R.string.STRATEGY_BUILDER_HELP_1);
    this.longHelp = BaseUIUtil.htmlToSpanned(AndroidResources.getString(R.string.STRATEGY_BUILDER_HELP_2));
    this.linkView = linkView;
    linkView.setText(shortHelp);
    linkView.linkClickCallback(new Runnable() {
      @Override
      public void run() {
        clickListener.onClick(linkView);
      }
    }, true);
    showingShort = true;
  }

  public void updateForPosition(int position) {
    // Position 0 or below shows the short text: 0 or -1 gives short, 2 gives long. The text is set
    // again only when that choice changes.
    boolean shouldShowShort = position <= 0;
    if (showingShort != shouldShowShort) {
      showingShort = shouldShowShort;
      if (showingShort) {
        this.linkView.setText(shortHelp);
      } else {
        this.linkView.setText(longHelp, TextView.BufferType.SPANNABLE);
      }
    }
  }
}
