/*
 * Inflates or binds an account row layout and decides, from AppConfig.showAccountChoicer and the
 * caller's flags, whether the row shows an AccountChoicerView or a plain text view holding the
 * current account id. The public factories all funnel into createInternal, which calls create to
 * inflate, then bind to set visibility, then fills the company name view. The holder keeps the
 * root view and the choicer. The choicer field is null when bind drops it, and the lifecycle and
 * request methods then do nothing. attachTo adds the root to a parent, and refresh switches the
 * row back to the text form.
 */
package zenralio.shared.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import zenralio.shared.util.BaseUIUtil;

import account.Account;

import app.resources.ids.LayoutIds;
import app.resources.ids.ViewIds;

import control.AppConfig;

public class AccountChoicerHolder {
    public final View root;
    public final AccountChoicerView choicer;

    public View getRoot() {
        return root;
    }

    public AccountChoicerHolder( AccountChoicerView choicer, View root) {
        this.choicer = choicer;
        this.root = root;
    }

    /**
     * Acts only when the choicer is configured: walks up from the choicer view to the account row,
     * makes the row visible and hides the text view inside it. With no row found, the text lookup
     * is skipped too.
     */
    public static void updateCashVisibility(AccountChoicerView accountChoicerView ) {
        if ( getConfig().showAccountChoicer()) {
            View gridRow = BaseUIUtil.findViewInParents( accountChoicerView, ViewIds.accountRow);
            if( gridRow != null && gridRow.getVisibility() != View.VISIBLE) {
                gridRow.setVisibility( View.VISIBLE);
            }

            View cashView = gridRow != null ? gridRow.findViewById( ViewIds.accountText) : null;
            if( cashView != null && cashView.getVisibility() != View.GONE) {
                cashView.setVisibility( View.GONE);
            }
        }
    }

    public static AppConfig getConfig() {
        return AppConfig.getInstance();
    }

    /**
     * Inflates with no parent, so the root's own layout params are dropped; attachTo later
     * supplies MATCH_PARENT width and WRAP_CONTENT height.
     */
    public static AccountChoicerHolder create( Context context, int layoutRes, boolean hide, Integer orderButtonColor, boolean updateVisibility) {
        ViewGroup root = (ViewGroup) LayoutInflater.from(context).inflate(layoutRes, null);
        return bind( root, hide, orderButtonColor, updateVisibility);
    }

    /**
     * Chooses one of three layouts. If the choicer is configured or updateVisibility is set, the
     * choicer is kept and the text is hidden. Otherwise, if hide is set, the whole account row is
     * hidden. Otherwise the text shows the account id and the choicer is hidden and dropped from
     * the holder. A null orderButtonColor keeps the choicer's own color.
     */
    public static AccountChoicerHolder bind( View root, boolean hide, Integer orderButtonColor, boolean updateVisibility) {
        TextView orderGridCash = BaseUIUtil.findTextView( root, ViewIds.accountText);

        AccountChoicerView choicer = (AccountChoicerView) root.findViewById( ViewIds.accountChoicer);
        if ( getConfig().showAccountChoicer() || updateVisibility) {
            if( orderGridCash != null) {
                orderGridCash.setVisibility(View.GONE);
            }
            if( orderButtonColor != null) {
                choicer.mainColor( orderButtonColor);
            }
        } else {
            if( hide) {
                View row = root.findViewById( ViewIds.accountRow);
                // The choicer is still kept in the holder in this branch, so lifecycle calls still
                // reach it.
                row.setVisibility( View.GONE);
            } else {
                fillAccountText( orderGridCash);
                choicer.setVisibility( View.GONE);
                // With the field null, onPause, onResume and sendRequest on the holder do nothing.
                choicer = null;
            }
        }
        return new AccountChoicerHolder( choicer, root);
    }

    public static AccountChoicerHolder createWith( Context context, int layout, boolean hide, boolean companyNameVisible, Integer orderButtonColor) {
        return createInternal(context, layout, hide, companyNameVisible, orderButtonColor, false);
    }

    public static AccountChoicerHolder createWithFlag( Context context, int layout, boolean hide, boolean companyNameVisible, Integer orderButtonColor, boolean updateVisibility) {
        return createInternal(context, layout, hide, companyNameVisible, orderButtonColor, updateVisibility);
    }

    /**
     * Uses the standard panel layout and no button color, and hides the account row when the
     * choicer is not configured.
     */
    public static AccountChoicerHolder createDefault( Context context) {
        return createPlain(context, true, true);
    }

    public static AccountChoicerHolder createPlain( Context context, boolean hide, boolean companyNameVisible) {
        return createInternal(context, LayoutIds.accountChoicerPanel, hide, companyNameVisible, null, false);
    }

    /**
     * Runs after bind, so the company name is filled in on every factory path.
     */
    public static AccountChoicerHolder createInternal( Context context, int layout, boolean hide, boolean companyNameVisible, Integer orderButtonColor, boolean updateVisibility) {
        final AccountChoicerHolder result = create( context, layout, hide, orderButtonColor, updateVisibility);
        TextView companyName = BaseUIUtil.findTextView( result.getRoot(), ViewIds.companyName);
        BaseUIUtil.setCompanyName( companyName);
        return result;
    }

    /**
     * A null view is ignored, and with no current account the text becomes empty. Privacy mode is
     * adjusted before the text is set.
     */
    public static void fillAccountText( TextView orderGridCash) {
        if( orderGridCash == null ) {
            return;
        }
        Account account = getConfig().getCurrentAccount();
        String accountId = account != null ? account.accountId() : "";
        if( orderGridCash instanceof PrivacyModeTextView) {
            PrivacyModeTextView.adjustPrivacyModeForAccount( (PrivacyModeTextView) orderGridCash, account);
        }
        orderGridCash.setText( accountId);
    }

    public AccountChoicerView getChoicer() {
        return choicer;
    }

    public void attachTo( ViewGroup parentView) {
        ViewGroup.LayoutParams layout = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        parentView.addView( getRoot(), layout);
    }

    /**
     * Switches the holder to text form whatever the configuration: it shows and refills the
     * account text, shows the row and hides the choicer view. The choicer field stays set, so
     * lifecycle calls still forward to it.
     */
    public void refresh() {
        TextView orderGridCash = BaseUIUtil.findTextView( root, ViewIds.accountText);
        if( orderGridCash != null) {
            if( orderGridCash.getVisibility() != View.VISIBLE) {
                orderGridCash.setVisibility( View.VISIBLE);
            }
            fillAccountText( orderGridCash);
            AccountChoicerView c = getChoicer();
            // A choicer that does not respect privacy mode forces the text back to normal display
            // after fillAccountText may have changed it.
            if( orderGridCash instanceof FormattedTextView && c != null && !c.respectPrivacyMode()) {
                ((FormattedTextView)orderGridCash).initPrivacyDisplayMode( PrivacyDisplayMode.NORMAL);
            }
        }
        View r = root.findViewById( ViewIds.accountRow);
        if( r != null && r.getVisibility() != View.VISIBLE) {
            r.setVisibility( View.VISIBLE);
        }
        View c = root.findViewById( ViewIds.accountChoicer);
        if( c != null && c.getVisibility() != View.GONE) {
            c.setVisibility( View.GONE);
        }
    }

    /**
     * Reports the visibility of the account row, not of the text view inside it.
     */
    public boolean isCashVisible() {
        View v = root.findViewById( ViewIds.accountRow);
        return v != null && v.getVisibility() == View.VISIBLE;
    }

    public void onPause() {
        if( choicer != null) {
            choicer.onPause();
        }
    }

    public void onResume() {
        if( choicer != null) {
            choicer.onResume();
        }
    }

    public void sendRequest( boolean reqAccountsCompleted) {
        if( choicer != null) {
            choicer.sendRequest( reqAccountsCompleted);
        }
    }

    public void setCashRowVisible( boolean b) {
        BaseUIUtil.setVisibleOrGone(root.findViewById( ViewIds.accountRow), b);
    }
}
