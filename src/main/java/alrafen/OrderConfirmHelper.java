/*
 * Backs a screen that confirms a price change to an existing order. The constructor reads the
 * exchange, order id, base and new price, side and a required order-rules parcelable from the
 * Intent, then wires the submit button to hostScreen.doTransmit(0). bind must be called before
 * anything else, since showPriceDialog, refreshSummary, submitOrder, applyPrice and createDialog
 * all use controller; submitOrder and applyPrice also need the priceSection that showPriceDialog
 * creates. Each edit in the price row updates the controller's price and rebuilds the HTML summary
 * shown in summaryView.
 */
package alrafen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import zenralio.shared.util.BaseUIUtil;

import control.AppLocale;

import orders.OrderRulesResponse;
import orders.OrderRulesParcelable;

import app.resources.AndroidResources;
import app.resources.ids.StringIds;
import app.resources.ids.ViewIds;

/**
 * OrderConfirmHelper
 * 
 * Fragmento de pantalla para confirmar una modificacion de una orden.
 * 
 * 
 */
public class OrderConfirmHelper {

	/**
	 * Screen that supplies the content view, inflater and status bar color for the price row and
	 * receives transmit clicks.
	 */
	public final OrderScreen hostScreen;
	
	public TextView summaryView;
	public Button submitButton;

	public final View rootView;
	
	public final OrderRulesResponse orderRules;
	
	public SectionRow priceSection;
	public OrderController controller;
	
	public String exchange;
	/**
	 * Defaults to 0 when the Intent carries no order id.
	 */
	public Long orderId;
	public String basePrice;
	public String newPrice;
	public char orderSide;	
	
	
	public OrderConfirmHelper(OrderScreen fragment, View root, Intent i) {
		hostScreen=fragment;
		rootView=root;
		exchange=i.getStringExtra("zenralio.activity.conidExchange");
		orderId=i.getLongExtra("zenralio.act.order.orderId", 0L);
		basePrice=i.getStringExtra("zenralio.activity.alrafen.basePrice");
		newPrice=i.getStringExtra("zenralio.activity.alrafen.newPrice");
		// Defaults to '0' when absent; refreshSummary shows the sell label for any side other than
		// 'B'.
		orderSide=i.getCharExtra("zenralio.act.contractdetails.orderSide", '0');
		OrderRulesParcelable rulesExtra;
		// From API 33 the typed getParcelableExtra overload is used; older versions use the
		// untyped one.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			rulesExtra=i.getParcelableExtra("zenralio.act.order.orderRules", OrderRulesParcelable.class);
		else
			rulesExtra=i.getParcelableExtra("zenralio.act.order.orderRules");
        // Order rules are required, so a missing extra fails construction immediately.
        if (rulesExtra == null)
			throw new IllegalArgumentException("Order rules were not found in intent");		  	
		orderRules=OrderRulesResponse.fromSnapshot(rulesExtra);
		summaryView=(TextView)findView(ViewIds.summary_text);		
		setupSubmitButton();		
	}
	
	public View findView(int i) {
		return rootView.findViewById(i);
	}
	
	/**
	 * A negative controller price is seeded from newPrice; a positive price is returned formatted
	 * and zero returns the raw newPrice string, e.g. price -1 and newPrice "12.5" set 12.5 and
	 * return its formatted form.
	 */
	public final String resolvePrice(AppLocale co) {		
		if (controller.getPrice()<0)
			controller.setPrice(co.parse(newPrice).asDouble());
		return (controller.getPrice()>0) ? co.format(controller.getPrice()).toString()
				: newPrice;
	}

	/**
	 * The price row starts from newPrice and the resolved price, steps by the rules' increment for
	 * that price, and its listener pushes every change into the controller and the summary.
	 */
	public void showPriceDialog() {
		AppLocale ac=controller.getOrderRules().getLocale();
		String spr=resolvePrice(ac);
		double dr=ac.toValue(controller.getOrderRules().getPriceIncrement(spr)).asDouble();
		priceSection = new SectionRow(hostScreen.contentView(), hostScreen.getLayoutInflater(),
				ac, newPrice, spr, dr, hostScreen.statusBarColor());
		priceSection.setListener(new SectionRow.ValueListener() {
			@Override
			public void onValueChanged(CharSequence s) {
				AppLocale at=controller.getOrderRules().getLocale();
				controller.setPrice(at.parse(s.toString()).asDouble());
				refreshSummary();
			}
		});	    	    
	}

    /**
     * Stores the controller first, since showPriceDialog and refreshSummary both read it.
     */
    public void bind(OrderController controller) {
            this.controller=controller;
            showPriceDialog();
            refreshSummary();
    }
	
	public void setupSubmitButton() {
		submitButton=(Button)findView(ViewIds.transmit_button);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hostScreen.doTransmit(0);
			}
		});
	}

	/**
	 * Id 13 gives the price dialog, 16 the error dialog, and any other id null.
	 */
	public Dialog createDialog(int id) {
		switch (id) {
			case 13 : return controller.createPriceDialog();
			case 16 : return controller.createErrorDialog();
			default: return null;
		}
	}
	
	/**
	 * Sends the price row's current value, not the controller's stored price.
	 */
	public void submitOrder() {
		controller.modifyOrder(orderId,priceSection.getValue());
	}
	public void applyPrice(Bundle args) {
		controller.setPrice(priceSection.getValue());
	}

	public OrderRulesResponse getOrderRules() {
		return orderRules;
	}

	public char getOrderSide() {
		return orderSide;
	}	
	
	/**
	 * Regenerar resumen
	 */
	public void refreshSummary() {
		// Produces price_from <b>base</b> price_to <b>new</b>, inserts it with the side label into
		// the modify-order summary string and renders that as HTML.
		String spr=resolvePrice(controller.getOrderRules().getLocale());				
		StringBuffer sob=new StringBuffer(AndroidResources.getString(StringIds.price_from));
		sob.append(" <b>").append(basePrice).append(" </b>");
		sob.append(AndroidResources.getString(StringIds.price_to));
		sob.append(" <b>").append(spr).append(" </b>");
		String ssr=new StringBuffer(orderSide=='B'?
				AndroidResources.getString(StringIds.buy):
				AndroidResources.getString(StringIds.sell)).toString();
		String sor=AndroidResources.getFormattedString(
				StringIds.modify_order_summary, ssr, sob.toString());
		summaryView.setText(BaseUIUtil.htmlToSpanned(sor));
	}
	
}
