/*
 * Subscription behind one contract-details section that shows a REST web app for a contract. The
 * constructor builds the page's WebAppParams from the section descriptor, the conid and the
 * record's trading ineligibility reasons, then wraps them in section URL logic that replaces URL
 * parameters. Subscribing loads that URL logic; unsubscribing unloads it and clears state.
 * Subscription waits until auto-load is on and both a conid and a contract id exist. SSO failures
 * arrive through canHandleMessage, which clears ssoSucceeded until a successful web-app message
 * sets it again, and this flag gates the section view's show-more link.
 */
package zenralio.activity.melneno.restapiwebapp;

import android.app.Activity;
import android.content.Intent;

import zenralio.activity.melneno.WebDrivenHost;
import zenralio.activity.melneno.WebDrivenSubscription;
import zenralio.activity.melneno.WebDrivenView;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.persistent.PersistentSection;
import zenralio.shared.persistent.PersistentSettings;
import zenralio.shared.util.ResultCodes;
import zenralio.shared.web.WebAppParams;

import control.Record;

import contract.ContractDetailsBuilder;

import m3.WebDrivenSubscription2;

import app.android.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

import gardenor.SsoConsumer;

import control.AppConfig;
import utils.Logger;

import melneno.WebAppHandler;
import melneno.WebDrivenCommand;
import melneno.WebDrivenEvent;

import z2.UrlLogic;

import strings.StringUtils;

public class RestWebAppSectionSubscription extends WebDrivenSubscription2 {

	public final PersistentSection persistentSettings;

	/**
	 * Built once in the constructor through createUrlLogic, which subclasses may override to
	 * supply their own URL logic.
	 */
	public final SectionUrlLogic urlLogic;

	public final Record record;

	/**
	 * Must be true for isReadyToSubscribe. The section view sets it through setAutoLoad whenever a
	 * load is triggered.
	 */
	public boolean autoLoad;
	
	/**
	 * Read when needed by SectionUrlLogic.conidForUrl, so a value set later through setConid
	 * reaches the URL. Subscribing requires it to be non-null.
	 */
	public Integer conid;

	/**
	 * Cleared when an SSO request fails, set again by a successful webapp message.
	 */
	public boolean ssoSucceeded = true;

	public RestWebAppSectionSubscription(PersistentSection persistentSettings, boolean autoLoad,
			Record record)
	{
		super(persistentSettings.sectionId());
		this.persistentSettings = persistentSettings;
		this.autoLoad = autoLoad;
		this.record = record;
		PersistentSection.SectionDescriptor webAppDescr = this.persistentSettings.descriptor();

		WebAppParams params = (new WebAppParams()).setRelUrl(webAppDescr.relUrl())
				.setConid(getConid())
				.setTradingIneligibilityReasons(record.getTradingIneligibilityReasons());
		String customUrl = PersistentSettings.instance.customWebAppUrl();
		// The custom URL is honoured only in dev mode and only when it is non-empty; otherwise the
		// descriptor's base URL is used.
		if (AppConfig.instance().isDevMode() && StringUtils.isNotEmpty(customUrl))
		{
			params.setBaseUrl(customUrl);
			params.setSkipSsoAuthentication(true); // a custom URL is loaded without SSO auth
			Logger.warning("RestWebAppSectionSubscription: is using custom URL, it will skip SSO authentication");
		} 
		else params.setBaseUrl(webAppDescr.baseUrl());
		
		urlLogic = createUrlLogic(params);
	}

	public SectionUrlLogic createUrlLogic(WebAppParams params) {
		return new SectionUrlLogic(params, this);
	}

	public boolean isSsoAllowed()
	{
		return ssoSucceeded;
	}

	/**
	 * Section URL logic: parameters are injected with REPLACE, and the conid is read from the
	 * outer subscription on each call.
	 */
	public class SectionUrlLogic extends UrlLogic
	{
		public SectionUrlLogic(WebAppParams params, WebDrivenHost host)
		{
			super(params, host);
		}

		@Override
		public RestWebAppUrlLogic.UrlParamInjectMethod urlParamInjectMethod()
		{
			return RestWebAppUrlLogic.UrlParamInjectMethod.REPLACE;
		}

		@Override
		public boolean isSection()
		{
			return true;
		}

		@Override
		public Integer conidForUrl()
		{
			return getConid();
		}
	}

	public void openMoreUrl(String title)
	{
		Activity activity = activity();
		// When the activity is missing or destroyed, nothing is opened and only an error is
		// logged.
		if (activity != null && !activity.isDestroyed())
		{
			String relUrl = persistentSettings.descriptor().moreUrl();
			Integer conid = getConid();
			logger().log(String.format("RestWebAppSectionSubscription.openMoreUrl %s (%s)", relUrl, conid));
			// Opens the descriptor's more URL for the same contract and symbol with the given
			// title. Its result comes back under WEBAPP_REQUEST.
			Intent intent = ServiceLocator.getFullIntents().createIntent(activity,
					relUrl, conid, record.symbol(), record.getTradingIneligibilityReasons(), title, "CD", null);
			if (intent != null)
			{
				activity.startActivityForResult(intent, ResultCodes.WEBAPP_REQUEST);
			} else
			{
				logger().err(".openMoreUrl: can't start new activity, FUNDAMENTALS webapp descriptor is missing.");
			}
		} else
		{
			logger().err(".openMoreUrl: activity is null OR already destroyed");
		}
	}

	public void setAutoLoad(boolean autoload) {
		autoLoad = autoload;
	}

	@Override
	public WebDrivenCommand.Type commandType()
	{
		return WebDrivenCommand.Type.FUNDUMENTALS;
	}

	@Override
	public void onSubscribeImpl()
	{
		Logger.log(toString() + ".onSubscribeImpl", true);
		urlLogic.load();
	}

	@Override
	public boolean isReadyToSubscribe() {
		// Example: with autoLoad true and a conid set but an empty contractId(), the subscription
		// does not start.
		return super.isReadyToSubscribe() && autoLoad && getConid() != null && !StringUtils.isEmpty(contractId());
	}
	
	@Override
	public String processCommand(JSONObject args, String type) throws JSONException
	{
		// The URL logic gets first pick of each command. Only types it does not handle reach the
		// base processing, whose result is returned.
		if (urlLogic.handleCommand(type, consumer()))
			return null;
		else return super.processCommand(args, type);
	}

	@Override
	public void onUnsubscribeImpl()
	{
		Logger.log("RestWebAppSectionSubscription.unsubscribe", true);
		urlLogic.unload();
		clearState(true);
	}

	@Override
	public void onContractDetails(ContractDetailsBuilder.ContractDetailsRequest contract)
	{
		// Forwards only when Logger.areEqual reports that the incoming contract id differs from
		// the current one, so repeated details for the same contract are dropped.
		if (!Logger.areEqual(contractId(), contract.details().contractId()))
			super.onContractDetails(contract);
	}

	@Override
	public String storageKey()
	{
		String str = super.storageKey();
		// A null base key stays null. Otherwise uniqueId is appended: for example, key "fund" with
		// uniqueId 7 gives "fund_7", so sections with different ids keep separate storage.
		if (str == null)
			return null;
		return str + '_' + uniqueId;
	}

	@Override
	public BaseSubscription.SurvivalLevel survivalLevel() {
		// Dropped when the connection is lost rather than kept across disconnects.
		return BaseSubscription.SurvivalLevel.UNSUBSCRIBE_ON_DISCONNECT;
	}

	@Override
	public void onCleanup() {}

	@Override
	public String toString()
	{
		return this.getClass().getSimpleName() + ":" + persistentSettings.sectionId() + ";" + "conidForURL=" + getConid();
	}

	@Override
	public String htmlPage()
	{
		// The page file comes from the section's page name: for example, "news" gives "news.html".
		return persistentSettings.pageName() + ".html";
	}

	/**
	 * Handles a failed SSO request by reporting it to the current consumer.
	 * @return true if the error was handled.
	 */
	@Override
	public boolean canHandleMessage(int status, String responseBody)
	{
		// Cleared before the consumer check, so even an unhandled failure makes isSsoAllowed
		// return false.
		ssoSucceeded = false;
		// The consumer is cast to SsoConsumer, so a consumer of any other type throws
		// ClassCastException here.
		SsoConsumer consumer = (SsoConsumer) consumer();
		if (consumer == null)
		{
			Logger.error("RestWebAppSectionSubscription.onSsoRequestFailed: no consumer found");
			return false;
		}
		WebDrivenView.updateLoadingState(status, responseBody, consumer);
		return true;
	}

	/**
	 * Updates only for successful loads - {@link #canHandleMessage(int, String)} takes care of the failed load.
	 */
	@Override
	public boolean handleWebAppMessage(WebDrivenEvent wap)
	{
		// Any successful message restores SSO before the base handler runs. The loaded state is
		// set only when the base reports that it handled the message.
		if (wap.succeeded()) ssoSucceeded = true;
		boolean b = super.handleWebAppMessage(wap);
		if (b) WebDrivenSubscription.setWebAppLoaded(true, consumer());
		return b;
	}

	/* ---------------- Getters/Setters ---------------- */

	public Integer getConid()
	{
		return conid;
	}

	public void setConid(Integer conid)
	{
		this.conid = conid;
	}

	@Override
	public String loggerName() {
		return "RestWebAppSectionSubscription";
	}

	@Override
	public WebAppHandler webAppHandler()
	{
		return null;
	}
}
