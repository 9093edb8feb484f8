package zenralio.shared.util;

import android.content.Context;
import android.content.Intent;

import zenralio.impact.search.scanner.ScannerType;
import zenralio.shared.options.OptionsUtils;
import zenralio.shared.selectcontract.RedirectTarget;

import app.contracts2.SecurityType;

import java.io.Serializable;

import app.android.ServiceLocator;

/**
 * Factory for building Intents used to launch contract selection.
 *
 * The actual Activity class is resolved via {@link ServiceLocator}.
 */
public abstract class SelectContractIntents
		{

	/**
	 * Creates an Intent to launch the contract selection activity.
	 *
	 * @param context    the context (typically an Activity)
	 * @param transparent whether the activity should be transparent
	 * @param secTypes   security type filter
	 * @param query      optional contract search query
	 * @param mode       combo web app startup mode
	 * @return the configured Intent
	 */
	public static Intent createSelectContractIntent(Context context, boolean transparent, String[] secTypes, String query, OptionsUtils.ComboWebAppStartupMode mode) {
		Intent i = createBaseIntent(context);
		i.putExtra("zenralio.form.selectcontract.returnToParent", true);
		i.putExtra("zenralio.activity.transparent", transparent);
		i.putExtra("zenralio.form.selectcontract.secTypeFilter", secTypes);
		i.putExtra("zenralio.selectcontract.title", "");
		// A null query leaves the extra absent rather than storing null.
		if (query != null) {
			i.putExtra("zenralio.form.selectcontract.contractQuery", query);
		}
		// mode is dereferenced, so a null mode throws NullPointerException.
		mode.putIntoIntent(i);
		return i;
	}

	/**
	 * Convenience variant without title.
	 */
	public static Intent createSelectContractIntentSimple(Context context, String[] primarySecTypes, String[] secondarySecTypes, String companySecTypes, OptionsUtils.ComboWebAppStartupMode mode) {
		// The title extra is stored as null here, not left absent.
		return createSelectContractIntentWithTitle(context, primarySecTypes, secondarySecTypes, companySecTypes, null, mode);
	}

	/**
	 * Full variant with all parameters.
	 */
	public static Intent createSelectContractIntentWithTitle(Context context, String[] primarySecTypes, String[] secondarySecTypes, String companySecTypes, String title, OptionsUtils.ComboWebAppStartupMode mode) {
		Intent i = createBaseIntent(context);
		i.putExtra("zenralio.form.selectcontract.secTypeFilter", primarySecTypes);
		i.putExtra("zenralio.form.selectcontract.secTypeFilterSecondary", secondarySecTypes);
		i.putExtra("zenralio.form.selectcontract.companySearchSecTypes", companySecTypes);
		i.putExtra("zenralio.form.selectcontract.inlineSearchMode", true);
		i.putExtra("zenralio.selectcontract.title", title);
		mode.putIntoIntent(i);
		return i;
	}

	/**
	 * Creates an Intent with a redirect target for post-selection routing.
	 *
	 * @param context        the context
	 * @param primarySecTypes   security type filter (primary)
	 * @param secondarySecTypes security type filter (secondary)
	 * @param companySecTypes company security type filter
	 * @param target         redirect target after selection
	 * @param mode           combo web app startup mode
	 * @return the configured Intent
	 */
	public static Intent createRedirectIntent(Context context, String[] primarySecTypes, String[] secondarySecTypes, String companySecTypes, RedirectTarget target, OptionsUtils.ComboWebAppStartupMode mode) {
		// Built on the simple variant, so redirect intents also carry inlineSearchMode true and a
		// null title.
		Intent i = createSelectContractIntentSimple(context, primarySecTypes, secondarySecTypes, companySecTypes, mode);
		i.putExtra("zenralio.selectcontract.redirect_target", target.name());
		return i;
	}

	/**
	 * Creates an Intent for order editing via SelectContract.
	 *
	 * @param context        the context
	 * @param primarySecTypes   security type filter (primary)
	 * @param companySecTypes company security type filter
	 * @param target         redirect target
	 * @param mode           combo web app startup mode
	 * @return the configured Intent
	 */
	public static Intent createOrderEditIntent(Context context, String[] primarySecTypes, String companySecTypes, RedirectTarget target, OptionsUtils.ComboWebAppStartupMode mode) {
		Intent i = createBaseIntent(context);
		// target is dereferenced and must be non-null. Its name() string is what the receiver
		// reads.
		i.putExtra("zenralio.selectcontract.redirect_target", target.name());
		i.putExtra("zenralio.form.selectcontract.companySearchSecTypes", companySecTypes);
		i.putExtra("zenralio.form.selectcontract.secTypeFilter", primarySecTypes);
		mode.putIntoIntent(i);
		return i;
	}

	/**
	 * Creates an Intent that launches SelectContract with Stock scanner.
	 *
	 * @param context the context
	 * @return the configured Intent
	 */
	public static Intent createStocksScannerIntent(Context context) {
		Intent i = createBaseIntent(context);
		// Stores the enum ordinal, so reordering ScannerType constants changes what the receiver
		// decodes.
		i.putExtra("zenralio.selectcontract.scanner_type", ScannerType.STOCKS.ordinal());
		return i;
	}

	/**
	 * Creates an Intent that launches SelectContract with a query string
	 * for local search only mode.
	 *
	 * @param context the context
	 * @param query   the query string
	 * @param mode    the startup mode
	 * @return the configured Intent
	 */
	public static Intent createLocalSearchIntent(Context context, String query, Serializable mode) {
		Intent i = createBaseIntent(context);
		i.putExtra("zenralio.selectcontract.local_search_text", query);
		// mode is stored as a plain Serializable extra. This method never calls putIntoIntent.
		i.putExtra("zenralio.selectcontract.local_search_mode", mode);
		return i;
	}

	/**
	 * Creates an Intent for derivative contract selection.
	 *
	 * @param context the context
	 * @param target  redirect target
	 * @param requiredDerivativeSecTypes the required derivative security type
	 * @return the configured Intent
	 */
	public static Intent createDerivativeIntent(Context context, RedirectTarget target, SecurityType requiredDerivativeSecTypes) {
		Intent i = createBaseIntent(context);
		// The receiver gets the sec type's code string, not the SecurityType itself.
		i.putExtra("zenralio.selectcontract.required_derivative_sec_type", requiredDerivativeSecTypes.getCode());
		i.putExtra("zenralio.selectcontract.redirect_target", target.name());
		return i;
	}

	public static Intent createOrderIntent(Context baseContext, char order, String empty, boolean emptyc, OptionsUtils.ComboWebAppStartupMode mode) {
		// The primary filter is fixed to INDEX and BAG. Company search covers the flagged types.
		Intent result = createOrderEditIntent(baseContext,
				new String[]{SecurityType.INDEX.toString(), SecurityType.BAG.toString()},
				SecurityType.join(SecurityType.getFlaggedTypes()),
				RedirectTarget.ORDER_EDIT,
				mode
		);

		if (empty != null) {
			result.putExtra("zenralio.form.selectcontract.contractQuery", empty);
		}
		// Only 'B' or 'S' is forwarded, as a char extra. Any other value leaves the side absent.
		if (order == 'B' || order == 'S') {
			result.putExtra("zenralio.act.contractdetails.orderSide", order);
		}
		// Unlike the query, this flag is always written, false included.
		result.putExtra("zenralio.form.selectcontract.inlineSearchMode", emptyc);
		return result;
	}

	/**
	 * Creates the base Intent targeting the SelectContract activity.
	 * The target activity class is resolved via {@link ServiceLocator}.
	 *
	 * @param context the context
	 * @return an Intent targeting SelectContract
	 */
	public static Intent createBaseIntent(Context context) {
		// The activity class is looked up on every call, not cached.
		return new Intent(context, ServiceLocator.getActivityRouter().getSearchActivity());
	}
}
