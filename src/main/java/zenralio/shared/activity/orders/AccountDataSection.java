/*
 * Holds the views of an order ticket's account panel and fills them: account name, buying-power
 * values, funds-on-hold disclosure and the amount of the current position. bindOrder remembers the
 * position it is given so refresh can rebind it. When that amount is a real value, bindOrder makes
 * the amount row and link clickable, and a tap copies the amount's absolute value into the ticket
 * quantity. Empty values are shown as an upper-cased not-available placeholder, and the
 * cross-currency info view opens a tooltip whose link leads to an FAQ page.
 */
package zenralio.shared.activity.orders;

import account.Account;
import account.ComplianceAnnotationInfo;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import zenralio.shared.control.AEventSide;
import zenralio.shared.ui.ComplianceAnnotationHelper;
import zenralio.shared.ui.component.LinkTouchHandler;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.util.FaqLinkUtils;

import control.FeatureFlags;
import control.Record;

import kotlin.Pair;

import app.resources.AndroidResources;

import strings.StringUtils;

import utils.Logger;
import utils.MessageBuilder;

public class AccountDataSection
{
  public final TextView amountView;
  public final TextView accountNameView;
  public final TextView primaryView;
  public final TextView secondaryView;
  public final View linkView;
  public final Drawable arrowDrawable;
  public final View rowView;
  public final View disclosureRow;
  public final ImageView disclosureIcon;
  public final TextView disclosureText;
  public final TextView sideView;
  public final View crossCurrencyView;
  /**
   * Last position passed to bindOrder; refresh rebinds it.
   */
  public orders.PositionDataHolder currentOrder;

  /**
   * Upper-cased once when the class loads; bindOrder also compares it case-insensitively to spot
   * an amount text that carries no value.
   */
  public static final String PLACEHOLDER = AndroidResources.getString(app.resources.ids.StringIds.not_available).toUpperCase();

  /**
   * Every id looked up here must exist in rootView, since the views are used without null checks;
   * text fields start empty and the disclosure row hidden.
   */
  public AccountDataSection(View rootView)
  {
    accountNameView = rootView.findViewById(app.resources.ids.ViewIds.account_name);
    primaryView = rootView.findViewById(app.resources.ids.ViewIds.primary_value);
    secondaryView = rootView.findViewById(app.resources.ids.ViewIds.secondary_value);
    amountView = rootView.findViewById(app.resources.ids.ViewIds.amount);
    linkView = rootView.findViewById(app.resources.ids.ViewIds.amount_link);
    arrowDrawable =
        AppCompatResources.getDrawable(rootView.getContext(), app.resources.ids.DrawableIds.ic_chevron);
    // Auto-mirroring flips the chevron in right-to-left layouts.
    arrowDrawable.setAutoMirrored(true);
    rowView = rootView.findViewById(app.resources.ids.ViewIds.amount_row);
    disclosureRow = rootView.findViewById(app.resources.ids.ViewIds.disclosure_row);
    disclosureIcon = rootView.findViewById(app.resources.ids.ViewIds.disclosure_icon);
    disclosureText = rootView.findViewById(app.resources.ids.ViewIds.disclosure_text);
    sideView = rootView.findViewById(app.resources.ids.ViewIds.side);
    crossCurrencyView = rootView.findViewById(app.resources.ids.ViewIds.cross_currency_info);
    // The click handler is wired once here; bind only toggles this view's visibility.
    crossCurrencyView.setOnClickListener(this::onCrossCurrencyClick);

    accountNameView.setText("");
    secondaryView.setText("");
    amountView.setText("");
    disclosureText.setText("");
    disclosureRow.setVisibility(View.GONE);
  }

  public static void openCrossCurrencyFaq()
  {
    FaqLinkUtils.openFaqWithTagId("disclosure_auto_curr_conv", app.resources.ids.StringIds.cross_currency_faq_title);
  }

  public final View.OnClickListener createAmountClickListener(String amountText, OrderEntryDataHolder holder)
  {
    return new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        // Parses the amount text captured when the listener was built, after normalizing it, and
        // takes its absolute value, so "-25" sets a quantity of 25; a result of zero or NaN fails
        // the check and leaves the quantity unchanged.
        double amountVal = Math.abs(BaseUIUtil.parseNumber(MessageBuilder.normalize(amountText)));
        if (amountVal > 0)
          holder.setQuantity(amountVal);
      }
    };
  }

  public final void onCrossCurrencyClick(View linkView)
  {
    String messageText = AndroidResources.getString(app.resources.ids.StringIds.cross_currency_disclosure);
    PopupWindow popupWindow = BaseUIUtil.showTooltip(crossCurrencyView, BaseUIUtil.fromHtml(messageText));
    // The link can be handled only when the tooltip content is a TextView; otherwise an error is
    // logged and no FAQ action is attached.
    if (popupWindow.getContentView() instanceof TextView) {
      TextView messageView = (TextView) popupWindow.getContentView();
      LinkTouchHandler touchHandler = new LinkTouchHandler(messageView);
      touchHandler.setPreClickAction(() -> openCrossCurrencyFaq(), true);
    }
    else {
      Logger.err("AccountDataSection->Cross-Currency disclosure: TextView is expected to open Link.");
    }
  }

  public void bind(BuyingPowerInfo info, Record record)
  {
    // Both texts come back as one pair: the first goes to the primary view, the second to the
    // secondary view.
    Pair<String, String> primaryAndSecondary = info.getValues(record);
    secondaryView.setText(primaryAndSecondary.getSecond());
    primaryView.setText(primaryAndSecondary.getFirst());

    boolean isCrossCurrencyEnabled = Logger.toBoolean(info.hasCrossCurrency(), false);

    BaseUIUtil.setVisible(crossCurrencyView, isCrossCurrencyEnabled);
  }

  public void showDisclosure(String disclosure, ComplianceAnnotationInfo complianceInfo)
  {
    if (StringUtils.hasValue(disclosure))
    {
      // The row is shown only when the funds-on-hold feature flag is on, but the text and
      // annotation are still bound.
      BaseUIUtil.setVisible(disclosureRow, FeatureFlags.FUNDS_ON_HOLD.get(true));
      disclosureText.setText(disclosure);
      ComplianceAnnotationHelper.bindAnnotation(complianceInfo, disclosureRow, disclosureIcon, "OrderEntry",
                                      app.resources.ids.StringIds.funds_on_hold);
    }
    else
      disclosureRow.setVisibility(View.GONE);

  }

  /**
   * Clears both click listeners and clickability first so an amount from a previous position can
   * never stay tappable.
   */
  public void bindOrder(orders.PositionDataHolder newOrder, OrderEntryDataHolder holder)
  {
    currentOrder = newOrder;
    rowView.setOnClickListener(null);
    linkView.setOnClickListener(null);
    rowView.setClickable(false);
    linkView.setClickable(false);
    String amountText = newOrder != null ? newOrder.getAmount() : null;
    AEventSide side = null;
    // An amount counts only if it is non-empty, not "0" and not the placeholder. For example,
    // "150" gets the chevron, the tap handler and its side label, while "0" is shown as 0 with no
    // chevron and no side.
    if (StringUtils.isNotEmpty(amountText) && (!"0".equals(amountText))
        && (!PLACEHOLDER.equalsIgnoreCase(amountText)))
    {
      View.OnClickListener listener = createAmountClickListener(amountText, holder);
      rowView.setOnClickListener(listener);
      linkView.setOnClickListener(listener);
      amountView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, arrowDrawable, null);
      side = newOrder.getSide();
    } else
    {
      amountView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, null, null);
    }
    // Only null or empty text becomes the placeholder; "0" is shown as it is.
    amountView.setText(StringUtils.isEmpty(amountText) ? PLACEHOLDER : amountText);

    // The side label appears only for a usable amount, since side stays null otherwise.
    BaseUIUtil.setVisible(sideView, side != null);
    if (side != null)
    {
      sideView.setText(side.getDisplayName());
      sideView.setTextColor(side.color(sideView.getContext()));
    }
  }

  public void refresh(OrderEntryDataHolder holder)
  {
    // Reuses the remembered position, so a call before any bindOrder binds null and shows the
    // placeholder.
    bindOrder(currentOrder, holder);
  }

  public void setAccount(Account account)
  {
    // A null account and the EMPTY account both show the placeholder.
    accountNameView.setText(account == null || account.equals(Account.EMPTY) ? PLACEHOLDER
                                                                             : account.getDisplayName());
  }
}
