/*
 * Changes the price of an existing order. submit asks the host to validate the new price, clears
 * pending state and requests the order's status record with a 30000 timeout argument. Only when
 * that request succeeds does sendOrder copy the record's fields into a new request carrying the
 * new price, mark it as a modification and submit it. Accepted, timeout and error callbacks go
 * straight to the host's order events.
 */
package alrafen;

import control.PriceValue;
import control.AppLocale;
import control.AppConfig;

import java.util.Map;

import orders.OrderRulesResponse;
import orders.OrderRequest;
import orders.OrderRequestObserver;
import orders.OrderStatusRecord;

/**
 * OrderSubmitter
 * 
 * Ayudante que install observadores y formula la orden para ejecutar.
 * 
 * 
 */
public class OrderSubmitter {
	
	public final OrderRulesResponse orderRules;
	public double lastPrice;
	public final OrderController host;
	
	public OrderSubmitter(OrderController c, OrderRulesResponse so) {
		lastPrice=-1.0;
		host=c;
		orderRules=so;
	}
	
	public OrderRulesResponse getOrderRules() {
		return orderRules;
	}
	
	public double getLastPrice() {
		return lastPrice;
	}

	public void setLastPrice(double rp) {
		lastPrice=rp;
	}
		
	/**
	 * Solicita el registro de la orden y, al recibirlo, envía la orden
	 * con el nuevo precio
	 * 
	 * @param orderId
	 * @param price
	 */
	public void submit(Long orderId,double price) {
		// An invalid price ends the call silently, with no request and no error report.
		if (host.isPriceValid(price)) {
			// Final so the anonymous observer can read the record once the status arrives.
			final OrderStatusRecord reb=new OrderStatusRecord(orderId);
			host.clearPending();
			reb.requestStatus(new OrderRequestObserver() {
				@Override
				public void onSuccess() {
					// sendOrder reads fields from reb, so it must wait until the status request
					// has succeeded.
					sendOrder(reb,price);
				}
				@Override
				public void onOrderAccepted(Map lo, Long orderId, Long permId, String s, String se) {	
					host.getOrderEvents().showOrderResult(lo,orderId,permId,s,se);
				}
				@Override
				public void onFailureWithDefault() {
					host.getOrderEvents().onSubmitTimeout();
				}
				@Override
				public void onError(String s) {
					host.getOrderEvents().reportSubmitFail(s);
				}
			}, false, 30000);
		}
	}
	
	/**
	 * Enviar una nueva orden
	 * 
	 */
	public void sendOrder(OrderStatusRecord reb, double price) {
		AppLocale g=orderRules.getLocale();
		// Every field comes from the status record except price, which is the new one, and the aux
		// price, which is re-parsed from its text with the rules' locale.
		OrderRequest ob=new OrderRequest(reb.account(),
				reb.conidExchange(), reb.side(),reb.orderType(), reb.size(),
				reb.exchange(), price, 
				lookupPrice(reb.auxPriceText(),g), 
				reb.timeInForce(), reb.outsideRth(), reb.ocaGroup(), reb.parentId(), reb.trailingAmount(),
				reb.displaySize(), reb.orderId(), reb.goodAfterTime(), reb.goodTillDate(),
				reb.orderRef(), reb.algoStrategy(), Boolean.FALSE, reb.algoParams(),reb.cashQuantity(),null,
				reb.destination(),false);
		// The modify flag marks this as a change to the existing order id.
		ob.setModify(Boolean.TRUE);
		ob.setOrigin("mBook");
		AppConfig.instance().submitOrder(ob,host.getOrderEvents());
	}
	
	/**
	 * Returns null when the locale cannot parse the text, so the request gets no aux price.
	 */
	public final Double lookupPrice(String symbol, AppLocale nf) {
		PriceValue symbolPrice=nf.parse(symbol);
		return (symbolPrice==null) ? null : symbolPrice.asDoubleObject();
	}

}
