/*
 * Drives order entry for one contract and side. It loads saved per-symbol order settings and keeps
 * a record listener fed from either the streaming record or a snapshot record. Before sending, it
 * checks the last price, the saved value and the account, then either sends the order at once or
 * shows a confirmation dialog first. Orders go out as a parent built at lastPrice, optionally with
 * attached exit orders on the opposite side that share a time-based key. setRecordListener and
 * then bind must run before subscribeNow or tryActivate do anything, and the subscribed flag
 * decides which record is bound and what subscribe and unsubscribe undo.
 */
package alrafen;

import android.app.Activity;
import android.app.Dialog;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.orders.OrderSubscriptionLogic2;
import zenralio.shared.app.AppInstance;
import zenralio.shared.util.BaseUIUtil;

import control.Record;
import control.MktDataAvailability;
import control.AppLocale;
import control.AppConfig;

import java.util.ArrayList;
import java.util.Iterator;

import orders.OrderRulesResponse;
import orders.OrderTypeToken;
import orders.OrderConstants;
import orders.OrderRequest;

import app.contracts2.SecurityType;
import app.resources.AndroidResources;
import app.resources.ids.StringIds;

import account.Account;

import q7.ExitStrategyController;
import control.RecordListener;

import dialogs.OrderMessageDialog;
import dialogs.OrderWarningDialog;

import utils.Logger;

import strings.StringUtils;

public class AlraFenOrderEntryLogic {

	/**
	 * Receives record updates and is asked to redraw its snapshot button once a snapshot request
	 * has been made.
	 */
	public interface SnapshotButtonListener extends RecordListener {
		void updateSnapshotButton();
	}
	
	/**
	 * Raw list of PersistedOrder entries loaded from settings; findOrCreateSaved appends a new
	 * default to it when no entry matches.
	 */
	public final ArrayList savedOrders;
	/**
	 * Entry whose symbol equals the security type code; validatePrice checks its price value
	 * against the required multiple, and buildOrder passes that value as the third argument of
	 * OrderRequest.create.
	 */
	public final PersistedOrder savedOrder;

	public final ActivityBaseHolder baseActivity;
	public final OrderConfirmation confirmDialog;
	
	public final Record record;
	/**
	 * -1 means no price yet; onActionClicked stops early unless host.isPriceValid accepts this
	 * value.
	 */
	public double lastPrice;
	/**
	 * Null until setRecordListener is called; bind, subscribeNow and tryActivate do nothing
	 * without it.
	 */
	public ExitStrategyController recordListener;
	/**
	 * Set by bind and cleared by unbind; tryActivate and subscribeNow require it to be non-null.
	 */
	public SnapshotButtonListener listener;
    public final String conid, exchange;
    public Account account;
	
	/**
	 * 'B' means buy; any other char is treated as sell by adjustPrice, oppositeSide and the dialog
	 * title.
	 */
	public final char side;
	/**
	 * True means data comes from the snapshot record rather than the streaming record.
	 */
	public boolean subscribed;
	
	public final OrderRulesResponse orderRules;    
    public final OrderEntryHost host;	
    
	public AlraFenOrderEntryLogic(ActivityBaseHolder ba, OrderEntryHost co, SecurityType securityType,
									 String conid, String exchange, char side,
			boolean subscribed, Record rb, OrderRulesResponse orderRules) {
		lastPrice=-1.0;
		host=co;
		baseActivity=ba;
		// The dialog title is the buy or sell string depending on side.
		confirmDialog=new OrderConfirmation((side=='B')?
				StringIds.buy : StringIds.sell,
				StringIds.confirm_order);
		savedOrders = PersistedOrder.loadAll();
		this.orderRules=orderRules;
		// findOrCreateSaved reads savedOrders and orderRules, so it must run after both are
		// assigned above.
		savedOrder = findOrCreateSaved(securityType);
		this.conid=conid;
		this.exchange=exchange;
		this.side=side;
		this.subscribed=subscribed;
		record=rb;		
	}

	public ArrayList getSavedOrders() {
		return savedOrders;
	}

	public PersistedOrder getSavedOrder() {
		return savedOrder;
	}
	
	public Record getRecord() {
		return record;
	}

	
	public OrderRulesResponse getOrderRules() {
		return orderRules;
	}	
	
	public ExitStrategyController getRecordListener() {
        return recordListener;
    }	
	
    public void setRecordListener(ExitStrategyController recordListener) {
        this.recordListener = recordListener;
    }	

	
	/**
	 * Returns false without requesting anything when canRequestSnapshot rejects the snapshot
	 * record for this record's conid and exchange, or when either listener is missing.
	 */
	public boolean tryActivate() {
		if (!OrderSubscriptionLogic2.canRequestSnapshot(
				AppConfig.instance().getSnapshotRecord(getRecord().getConidExch()))
				|| (recordListener==null) || (listener==null))
			return false;
		AppConfig.instance().requestSnapshot(conid, recordListener,MktDataAvailability.PREVIOUS_CLOSE);
		// The refresh is deferred through runWhenReady; refreshButton re-reads listener, so an
		// unbind before it runs turns it into a no-op.
		BaseUIUtil.runWhenReady(() -> refreshButton());
		return true;
	}	
		
	public double getLastPrice() {
		return lastPrice;
	}

	public void setLastPrice(double rp) {
		lastPrice=rp;
	}

	/**
	 * One-way switch from streaming to snapshot mode: detaches the listener from the live record,
	 * binds it to the snapshot record and requests a snapshot; the !subscribed guard stops a
	 * second switch.
	 */
	public void subscribeNow() {
		if (!subscribed && recordListener != null
				&& listener != null) {
			AppConfig.instance().getRecord(conid).unsubscribe(recordListener);
			subscribed=true;
			recordListener.bindRecord(AppConfig.instance().getSnapshotRecord(conid));	
			tryActivate();
		}
	}
	
	/**
	 * Always reports the book subscription first; in snapshot mode it requests a snapshot,
	 * otherwise it subscribes the listener to the streaming record.
	 */
	public void subscribe() {
		AppConfig.instance().onBookSubscribe(conid);
		if (subscribed)
			tryActivate();
		else if (recordListener != null)
            AppConfig.instance().getRecord(conid).subscribe(recordListener);
		Logger.log("AlraFenOrderEntrySubscription subscribed", true);		
	}

	public void unbind(Activity act) {
		listener=null;
		if (recordListener!=null)
			recordListener.setTarget(null);	
	}
	
	/**
	 * Mirror of subscribe: cancels the snapshot in snapshot mode, otherwise removes the listener
	 * from the streaming record.
	 */
	public void unsubscribe() {
		AppConfig.instance().onBookUnsubscribe(conid);
		if (subscribed)
		    AppConfig.instance().cancelSnapshot(conid);
		else if (recordListener != null)
            AppConfig.instance().getRecord(conid).unsubscribe(recordListener);
		Logger.log("AlraFenOrderEntrySubscription unsubscribed", true);	
	}
	
	/**
	 * A missing account is reported through the host's submit-fail callback so the user sees why
	 * nothing was sent.
	 */
	public boolean checkAccount() {
		if (Account.isMissing(account)) {
			host.getOrderEvents().reportSubmitFail
				(AndroidResources.getString(StringIds.no_account_selected));
			return false;
		}		
		return true;
	}
		
	/**
	 * Uses the host's order rules, not the orderRules field; on failure the message shows the
	 * rejected value and the required multiple.
	 */
	public boolean validatePrice(Double dr) {
		OrderRulesResponse obk=host.getOrderRules();
		if (obk.isInvalidMultipleOf(dr)) {
			String sm=AndroidResources.getFormattedString(
					StringIds.size_not_multiple,
					Double.toString(dr.doubleValue()),
					obk.getRequiredMultiple().toString());
			host.getOrderEvents().reportSubmitFail(sm);
			return false;
		}
		return true;
	}
	
	public Account getAccount() {
		return account;
	}
	
	public void setAccount(Account na) {
		account=na;
	}

	/**
	 * A null co or a missing recordListener is logged and the call returns without binding;
	 * otherwise the listener becomes the target and is bound to the record matching the current
	 * mode.
	 */
	public void bind(SnapshotButtonListener co) {
		if (co==null) {
			Logger.err("AlraFenOrderEntrySubscriptionLogic.bind: provider is null");
			return;
		}
		if (recordListener==null) {
			Logger.err("AlraFenOrderEntrySubscriptionLogic.bind: recordListener is null");
			return;
		}
		listener=co;
		recordListener.setTarget(listener);	
		if (subscribed)
			recordListener.bindRecord(AppConfig.instance().getSnapshotRecord(conid));
		else 
			recordListener.bindRecord(AppConfig.instance().getRecord(conid));
	}
		
	/**
	 * Buy moves the price down by ab and sell moves it up, e.g. side 'B', bp 100, ab 2 gives 98
	 * and side 'S' gives 102.
	 */
	public static double adjustPrice(char side, double bp, double ab) {
		return (side=='B') ? bp-ab : bp+ab;
	}
		
	/**
	 * Codes 102, 103 and 104 get a note; any other code yields an empty string, so no note line is
	 * added to the confirmation text.
	 */
	public static String messageFor(int action) {
		String sm="";
		switch (action) {
		case 102: sm=AndroidResources.getString(StringIds.stop_loss_note);break;						
		case 103: sm=AndroidResources.getString(StringIds.bracket_note);break;						
		case 104: sm=AndroidResources.getString(StringIds.take_profit_note);break;						
		}	
		return sm;		
	}
	
	/**
	 * Determina si se debe pedir permiso o enviar directamente una orden
	 */
	public void onActionClicked(int action, boolean force) {
		// Checks run in order (last price, saved value, account) and the first failure ends the
		// action with nothing sent.
		Double sl = savedOrder.getPrice();		
		if (!host.isPriceValid(lastPrice))  
			return;
		if (!validatePrice(sl))
			return;		
		if (!checkAccount())
			return;		
		String sr=record.getCryptoLabel();
		// Route info, a crypto label or force makes the user confirm first; otherwise the action
		// is dispatched straight away.
		if (StringUtils.isNotEmpty(record.getRouteInfo()) || StringUtils.isNotEmpty(sr) || force) {
			String sm=messageFor(action);
			AppLocale g=orderRules.getLocale();
			// Builds text like side label, saved value, flag value@exchange, the at-price label
			// and the formatted last price, with the action note on a new line when one exists.
			StringBuilder sob=new StringBuilder(BaseUIUtil.getSideLabel(side)).append(" ").append(sl).append(" ")
				.append(record.getCachedFlagValue()).append("@").append(record.getExchange()).append(" ")
				.append(AndroidResources.getString(StringIds.at_price)).append(" ")
				.append(g.format(lastPrice).toString())
				.append(StringUtils.isNotEmpty(sm) ? "\n" + sm : "");
			// The crypto label becomes the subtitle and the route info with its suffix the detail;
			// createDialog picks the dialog type from these two.
			confirmDialog.show(sob.toString(),action,sr,
					BaseUIUtil.appendLabelIf(
							record.getRouteInfo(),record.getRouteSuffix()
							));			
		}
		else
			dispatchAction(action);
	}

	/**
	 * Clears the host's pending state before submitting; 100 sends the plain limit order, 101 a
	 * stop, 102 to 104 a parent with attachments, and any other code sends nothing.
	 */
	public final void dispatchAction(int action) {
		host.clearPending();
		switch (action) {
			case 100 : submitMarket();
			break;
			case 101 : submitOther();
			break;
			case 102 : submitStopLoss();
			break;
			case 103 : submitBracket();
			break;
			case 104 : submitTakeProfit();
			break;
		}
	}
	
	/**
	 * Attached exit orders trade against the parent, so they take the reverse side.
	 */
	public final char oppositeSide() {
		return side=='B' ? 'S' : 'B';		
	}
	

	/**
	 * The account name is null when no account is set; buildDefaultOrder passes its key in the oc
	 * slot while the attached builders pass it in the bc slot, and every request is tagged with
	 * the mBook origin.
	 */
	public final OrderRequest buildOrder(OrderTypeToken ot, char wa, double ap, double lp, String oc, String bc) {	
	    Account acc = this.account;
		OrderRequest rb = OrderRequest.create(acc != null ? acc.getName() : null,
				conid, savedOrder.getPrice(), null, null,
				exchange, ot, wa,ap, lp, oc, bc,
				OrderConstants.DEFAULT.code(), Boolean.FALSE, null, 
				null, Boolean.FALSE, false);
		rb.setOrigin("mBook");	
		return rb;
	}
	
	/**
	 * Both price arguments are lastPrice, and tk, which may be null, goes in the oc slot.
	 */
	public OrderRequest buildDefaultOrder(OrderTypeToken ot, String tk) {
		return buildOrder(ot,side, lastPrice, lastPrice,tk,null);
	}
	
	/**
	 * Example: side 'B', lastPrice 100, ratio 2 gives ap 98; for STOP_LIMIT with offset 0.5, lp is
	 * 97.5, for other types lp is 0; lp goes in buildOrder's first price slot and ap in the
	 * second.
	 */
	public final OrderRequest buildAdjustedOrder(String tk) {
		double ap=adjustPrice(side,lastPrice,savedOrder.getRatio());
		OrderTypeToken ot=OrderTypeToken.fromKey(savedOrder.getOrderType());
		double lp=(ot==OrderTypeToken.STOP_LIMIT) ? adjustPrice(side,ap,savedOrder.getOffset()) : 0.0;
		return buildOrder(ot,oppositeSide(),
				lp, ap, null, tk);
	}
		
	/**
	 * The negated quantity moves the price the other way from adjustPrice: side 'B', lastPrice
	 * 100, quantity 3 gives 103, and side 'S' gives 97.
	 */
	public final OrderRequest buildStopOrder(String sc) {
		double lp=adjustPrice(side,lastPrice,savedOrder.getQuantity()*-1.0);
		return buildOrder(OrderTypeToken.LIMIT,
				oppositeSide(),lp,0.0, null, sc);
	}

	/**
	 * Sends a LIMIT order at lastPrice with no attachments.
	 */
	public void submitMarket() {
		AppConfig.instance().submitOrder(buildDefaultOrder(OrderTypeToken.LIMIT, null), host.getOrderEvents());
	}

	/**
	 * Sends a STOP order at lastPrice with no attachments.
	 */
	public void submitOther() {
		AppConfig.instance().submitOrder(buildDefaultOrder(OrderTypeToken.STOP, null), host.getOrderEvents());
	}

	// the attached orders share the main order's key
	public void submitBracket() {
		// The key is the current time in milliseconds as a decimal string, given to the parent and
		// both attachments.
		String tk=Long.toString(System.currentTimeMillis());
		OrderRequest rb=buildDefaultOrder(OrderTypeToken.LIMIT, tk);
		rb.addAttachedOrder(buildAdjustedOrder(tk));
		rb.addAttachedOrder(buildStopOrder(tk));
		AppConfig.instance().submitOrder(rb, host.getOrderEvents());
	}

	/**
	 * Parent limit order plus the adjusted attached order only.
	 */
	public void submitTakeProfit() {
		String tk=Long.toString(System.currentTimeMillis());
		OrderRequest rb=buildDefaultOrder(OrderTypeToken.LIMIT, tk);
		rb.addAttachedOrder(buildAdjustedOrder(tk));
		AppConfig.instance().submitOrder(rb, host.getOrderEvents());
	}

	/**
	 * Parent limit order plus the stop-side attached order only.
	 */
	public void submitStopLoss() {
		String tk=Long.toString(System.currentTimeMillis());
		OrderRequest rb=buildDefaultOrder(OrderTypeToken.LIMIT, tk);
		rb.addAttachedOrder(buildStopOrder(tk));
		AppConfig.instance().submitOrder(rb, host.getOrderEvents());
	}

	
	/**
	 * Returns the first entry whose symbol equals the security type code; otherwise creates a
	 * default from the order rules and appends it to savedOrders.
	 */
	public final PersistedOrder findOrCreateSaved(SecurityType l) {
		for (Iterator lis=savedOrders.iterator();lis.hasNext();) {
			PersistedOrder br=(PersistedOrder)lis.next(); 
			if ((br.getSymbol().equals((l.getCode()))))
				return br;
		}
		PersistedOrder br=new PersistedOrder(l,orderRules);
		savedOrders.add(br);
		return br;
	}	
	
	public final void refreshButton() {
		// Does nothing when no listener is bound.
		SnapshotButtonListener l = listener;
		// The field is read once into l so the null check and the call use the same reference even
		// if unbind clears listener in between.
		if (l != null)
			l.updateSnapshotButton();
	}
	
	/**
	 * Confirmation dialog holder: show stores the text, action code, subtitle and detail, which
	 * getTitle, onConfirm and createDialog later read.
	 */
	public class OrderConfirmation extends ActivityBaseHolder.BaseDialogHolder {

		public String title;
		public String subtitle, detail;
		public int action;

		public OrderConfirmation(int ids, int idss) {
			// The holder is an inner class of ActivityBaseHolder, so its constructor is called
			// through the outer baseActivity instance.
			AlraFenOrderEntryLogic.this.baseActivity.super(ids, idss, Integer.MAX_VALUE);
		}

		@Override
		public String getTitle() {
			return title;
		}

		@Override
		public void onCancel() {
			// Cancelling sends nothing and tells the host the dialog closed.
			host.notifyClosed();
		}
		
		@Override
		public void onConfirm() {
			// Confirming runs the action code stored by the last show call.
			dispatchAction(action);
		}
		
    	@Override
        public Dialog createDialog(Activity activity, String title, int ds, int dss, int dods,
          		final Runnable posCall, final Runnable negCall,final Runnable neuCall) {
    		// A non-empty subtitle wins over detail; with both empty the base dialog is used.
    		if (StringUtils.isNotEmpty(subtitle))
				return new OrderMessageDialog(activity,title, ds, dss, dods, posCall, negCall, neuCall,subtitle);
			if (StringUtils.isNotEmpty(detail))
				return new OrderWarningDialog(activity,title, ds, dss, dods, posCall, negCall, neuCall,detail);
    		return super.createDialog(activity, title, ds, dss, dods, posCall, negCall, neuCall);
        }
    	
		/**
		 * All four fields are assigned inside the posted runnable, right before requestShow, so
		 * they change together on the thread AppInstance posts to.
		 */
		public void show(final String text, int actionCode, final String subtitleText, final String detailText) {
			Runnable ra = new Runnable() {
				@Override
				public void run() {	
					title = text;
					action = actionCode;
					subtitle = subtitleText;
					detail = detailText;
					requestShow();	
					baseActivity.showPendingDialogs();					
				}
			};							
			AppInstance.instance().post(ra);
		}
	}
}
