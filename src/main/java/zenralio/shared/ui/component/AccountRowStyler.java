/*
 * Styles an account list row. It writes the account label and, once a highlighted account has been
 * seen, swaps the row background between a highlight fill and the background it had before,
 * showing a status text on highlighted rows. State is kept across calls, so an instance remembers
 * the first original background it captured.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.view.View;
import android.widget.TextView;

import zenralio.shared.util.BaseUIUtil;

import account.Account;

import app.resources.AndroidResources;
import app.resources.ids.AttrIds;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

import strings.StringUtils;

public class AccountRowStyler {

    public boolean firstBind = true;
    public Drawable originalBackground;
    public final Drawable highLightBackground;

    public AccountRowStyler( Context context) {
        // The color comes from the theme attribute and is wrapped once in a PaintDrawable that is
        // reused for every highlighted row.
        final int highlight = BaseUIUtil.getCachedColor( context, AttrIds.accountHighlight);
        highLightBackground = new PaintDrawable( highlight);
    }

    public void bindAccount( View rowView, Account account) {
        TextView labelView = (TextView) rowView.findViewById( ViewIds.accountLabel);
        TextView statusView = (TextView) rowView.findViewById( ViewIds.accountStatus);
        String accountId = account != null ? account.accountId() : null;
        // An empty or missing id leaves the label's existing text untouched. Masked accounts show
        // the masked-account string instead of the id.
        if (StringUtils.isNotEmpty(accountId)) {
            labelView.setText( account.isMasked() ? AndroidResources.getString( StringIds.maskedAccount) : accountId);
            if( labelView instanceof PrivacyModeTextView) {
                PrivacyModeTextView.adjustPrivacyModeForAccount( (PrivacyModeTextView) labelView, account);
            }
        }
        boolean fa = account != null && account.isHighlighted();
        // The original background is captured only on the first highlighted bind. For example,
        // binds of plain, highlighted, plain give no change, then highlight plus status, then the
        // captured background with the status hidden.
        if (firstBind && fa) {
            originalBackground = rowView.getBackground();
            firstBind = false;
        }
        if( !firstBind ) {
            rowView.setBackgroundDrawable( fa ? highLightBackground : originalBackground);
            if (fa) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText( StringIds.highlightedAccount);
            } else {
                statusView.setVisibility(View.GONE);
            }
        } else {
            statusView.setVisibility(View.GONE);
        }
    }
}
