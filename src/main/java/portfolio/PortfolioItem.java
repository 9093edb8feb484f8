/*
 * Interface for a portfolio row's texts, label, id, security type, visibility and enabled state,
 * and the position it refers to.
 */
package portfolio;

import android.content.Context;

import app.contracts2.SecurityType;

public interface PortfolioItem {
    String getPrimaryText();

    CharSequence getDisplayText(Context context);

    String getLabel();

    String getId();

    String getSecondaryText();

    boolean isEnabled();

    SecurityType getSecurityType();

    String getDescription();

    boolean isVisible();

    PortfolioPosition getPosition();
}
