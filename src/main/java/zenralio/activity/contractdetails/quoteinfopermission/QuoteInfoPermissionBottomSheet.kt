/*
 * Turns one market data Record into an ordered list of row models for a bottom sheet and publishes
 * it through a StateFlow. When the record changes, onRecordChanged either sends a quote info
 * request for snapshot keys whose registry entries hold placeholders, with a one-second fallback,
 * or renders at once. Every path ends in applyRecord on the UI thread. applyRecord sorts the
 * snapshot keys by registry category, keeping only keys in allowedSections, then rebuilds each row
 * group and emits them in a fixed order. Clarification text is fetched per key in the background
 * and merged into the flow when it arrives, while replacements and requestedIds are shared with
 * the request path and reset by unsubscribeFeed.
 */
package zenralio.activity.contractdetails.quoteinfopermission

import account.AllocationDetailsHolder
import accountdialog.ActivityLauncher
import android.graphics.Typeface
import android.os.Handler
import android.os.Looper
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import app.android.ServiceLocator
import app.contracts2.ConidEx
import app.contracts2.QuoteInfoCommand
import app.contracts2.ScopedMessage
import app.resources.AndroidResources
import zenralio.activity.base.BaseActivity
import zenralio.activity.contractdetails.ContractDetailsHelper
import zenralio.app.R
import zenralio.app.TwsApp
import zenralio.shared.activity.base.ActivityBaseHolder
import zenralio.shared.activity.base.BaseSubscription
import zenralio.shared.ui.AlertBottomSheetDialog
import zenralio.shared.util.BaseUIUtil
import zenralio.shared.util.FaqLinkUtils
import clarification.ClarificationResponse
import clarification.ResponseHandler
import control.AppConfig
import control.FeatureFlags
import control.Record
import control.RecordFieldSource
import control.RecordListener
import kotlinx.coroutines.flow.MutableStateFlow
import marketdata.ColumnIds
import marketdata.IntFlags
import org.json.JSONObject
import permissioninfo.ClarificationRegistry
import permissioninfo.ClarificationRegistry.ClarificationEntry
import ssoserver.AppSection
import strings.StringUtils
import uistate.ItemsState
import utils.PrefixedLogger
import java.util.UUID

class QuoteInfoPermissionBottomSheet(
    key: BaseSubscription.SubscriptionKey,
    conIdEx: String,
    positionContext: String,
    byConId: Boolean,
    private val allowedSections: Array<String>
) :
    ActivityBaseHolder(key), RecordFieldSource, RecordListener,
    QuoteInfoPermissionContract.Listener {

    private val log = PrefixedLogger("QuoteInfoPermissionBottomSheetDialogFragmentSubscription")
    /**
     * Starts empty and is replaced by a copy holding a fresh list on each render, so collectors
     * always receive a new value.
     */
    private val stateFlow = MutableStateFlow(
        ItemsState(listOf())
    )
    /**
     * Single-row slots. A null slot means buildItemList leaves that row out.
     */
    private var permissionItem: ListItemModel? = null
    private var ineligibilityItem: ListItemModel? = null
    private var upgradeItem: ListItemModel? = null
    private var primaryInfoItem: ListItemModel? = null
    private var secondaryInfoItem: ListItemModel? = null
    private var sessionItem: RequestItem? = null
    /**
     * Clarification keys from the latest render. applyRecord gives it a new list each time, and
     * rebuildClarifications reads it, including the reruns started by clarification replies.
     */
    private var pendingIds = ArrayList<String>()
    /**
     * Reply rows keyed by clarification key. They are kept across renders so later passes can show
     * them without asking again.
     */
    private val clarifications: MutableMap<String, ClarificationItem> = LinkedHashMap()
    private val requestedClarifications: MutableMap<String, Boolean> = LinkedHashMap()
    /**
     * Resolved once when the holder is built, either by the conIdEx lookup or by ConidEx plus
     * positionContext. The !! throws if the lookup finds nothing, so no holder exists without a
     * record.
     */
    private val record: Record =
        if (byConId) AppConfig.instance().findRecordByConIdEx(conIdEx)!! else AppConfig.instance()
            .getRecord(ConidEx(conIdEx), positionContext)!!
    private val clarificationItems: MutableList<ClarificationItem> = ArrayList<ClarificationItem>()
    private val permissionItems: MutableList<ListItemModel> = ArrayList<ListItemModel>()
    private val bundleItems: MutableList<ListItemModel> = ArrayList<ListItemModel>()
    /**
     * Snapshot keys already sent in a quote info request. needsClarification compares against it.
     */
    private val requestedIds: MutableList<String> = ArrayList()
    /**
     * Placeholder values from the last successful quote info reply, keyed by name without braces.
     */
    private val replacements: HashMap<String, String> = HashMap()
    private val quoteInfoCommand = QuoteInfoCommand(object : QuoteInfoCommand.QuoteInfoCallback {
        // Replaces every held value with the reply's key and value strings, then renders, so
        // placeholders from the previous reply do not leak into this one.
        override fun onSuccess(jsonData: JSONObject) {
            BaseUIUtil.runWhenReady {
                replacements.clear()
                jsonData?.let { json ->
                    json.keys()?.forEach { key ->
                        replacements[key] = json.getString(key)
                    }
                }
                scheduleRender(record)
            }

        }

        // Renders with whatever replacements are still held, which may be empty. Unmatched
        // placeholders then show as literal text.
        override fun onError(error: String?) {
            scheduleRender(record)
        }
    })
    /**
     * Main-looper handler used only for the fallback render. applyRecord removes it, so whichever
     * comes first, the reply or the timeout, cancels the other's pending render.
     */
    private val handler = Handler(Looper.getMainLooper())

    // Renders without the placeholder values if the quote info reply is late.
    private val refreshRunnable = Runnable {
        scheduleRender(record)
    }

    override fun openTradingDialog() {
        ServiceLocator.getCurrentActivity()?.let {
            ContractDetailsHelper.showTradingDialog(record, it)
        }
    }

    /**
     * Record data is requested only when subscribeInternal reports true.
     */
    override fun subscribeFeed() {
        if (record.subscribeInternal(this, true)) {
            AppConfig.instance().requestRecordData(record)
        }
    }

    /**
     * Clearing both lets the next subscription request quote info again. Clarification state is
     * not touched here.
     */
    override fun unsubscribeFeed() {
        replacements.clear()
        requestedIds.clear()
        if (record.unsubscribeKeepState(this, true)) {
            AppConfig.instance().requestRecordData(record)
        }
    }

    override fun getFields(): IntFlags {
        return FLAGS
    }

    /**
     * Example: snapshotKeys ["A","B"], where B's entry has placeholders and neither key has been
     * requested. Both keys join requestedIds, "A;B" is sent, and the render waits for the reply or
     * 1000 ms. A later change with the same keys renders at once. While waiting, the sheet keeps
     * its previous items.
     */
    override fun onRecordChanged(record: Record) {
        super<RecordListener>.onRecordChanged(record)
        val snapshotSet = record.snapshotKeys
        if (snapshotSet != null && needsClarification(snapshotSet)) {
            requestedIds.addAll(snapshotSet)
            AppConfig.instance().sendQuoteInfoRequest(
                ScopedMessage.create(record.conidEx().toString(), snapshotSet.joinToString(";")), quoteInfoCommand
            )
            handler.postDelayed(refreshRunnable, 1000)
        } else {
            scheduleRender(record)
        }
    }

    /**
     * Only the upgrade row's id, the one set in updateUpgradeItem, is handled. Other ids are
     * ignored.
     */
    override fun onUpgradeClick(id: String) {
        if (id == "UPGRADE_MARKET_DATA_ITEM_ID") {
            // secondaryLabel supplies the SSO parameters. Without it no screen opens and only an
            // error is logged.
            val result = record.secondaryLabel
            if (result != null) {
                val settings: MutableMap<String, String> = HashMap()
                AppSection.putParameters(settings, result)
                val appPathSso = AppSection(AppSection.SsoParams.defaultTarget(), AppSection.SsoParams.upgradeMarketData(),
                    true, settings)
                ServiceLocator.getCurrentActivity()?.let { context ->
                       ActivityLauncher.launch(context, appPathSso)
                }
            } else {
                log.err("Failed to launch upgrade market data sso request.")
            }
        }
    }

    /**
     * A non-empty FAQ link takes precedence. Otherwise a non-empty disclaimer opens in an alert
     * sheet, but only when an activity with a fragment manager is available.
     */
    override fun showTooltip(faqLink: String?, disclaimer: String?) {
        if (!faqLink.isNullOrEmpty()) {
            FaqLinkUtils.openFaqWithTagId(faqLink, 0)
        } else if (!disclaimer.isNullOrEmpty()) {
            (activity() as BaseActivity?)?.let { context ->
                context.supportFragmentManager?.let { manager ->
                    val dialog = AlertBottomSheetDialog.Companion.newInstance(
                        disclaimer,
                        AndroidResources.getString(R.string.DISCLAIMER),
                        true
                    )

                    dialog.show(manager, "Alert-QuoteInfoPermissionsTooltip")
                }
            }
        }
    }

    /**
     * The row is built only for a key whose entry lies in an allowed section. Its label is the
     * entry subtitle followed directly by extraInfo with no separator, so subtitle "S" and
     * extraInfo "X" give "SX".
     */
    private fun updatePrimaryInfoItem(id: String?, record: Record) {
        val clarificationEntry = id?.let { findAllowedEntry(it) }
        primaryInfoItem = if (id != null && clarificationEntry != null) {
            val label = StringBuilder("")
            clarificationEntry.subtitle()?.let{ subtitle -> label.append(subtitle) }
            record.extraInfo?.let { label.append(it) }
            ListItemModel(
                id,
                clarificationEntry.iconUrl(TwsApp.getInstance().applicationContext),
                null, null,
                clarificationEntry.title(),
                R.attr.fg_primary,
                label, null, false, clarificationEntry.disclaimer()
            )
        } else {
            null
        }
    }

    /**
     * As with the primary row, except that snapshotLabel follows the subtitle and falls back to
     * "0" when it is null.
     */
    private fun updateSecondaryInfoItem(id: String?, record: Record) {
        val clarificationEntry = id?.let { findAllowedEntry(it) }
        secondaryInfoItem = if (id != null && clarificationEntry != null) {
            val line = StringBuilder("")
            clarificationEntry.subtitle()?.let { line.append(it) }
            line.append(record.snapshotLabel ?: "0")
            ListItemModel(
                id,
                clarificationEntry.iconUrl(TwsApp.getInstance().applicationContext),
                null, null,
                clarificationEntry.title(),
                R.attr.fg_primary,
                line, null, false, clarificationEntry.disclaimer()
            )
        } else {
            null
        }
    }

    private fun updateUpgradeItem(tradingKeys: List<String>, record: Record) {
        // Reset first so the row disappears once its conditions stop holding.
        upgradeItem = null

        if (tradingKeys.isNotEmpty() && FeatureFlags.isQuoteInfoEnabled()) {

            // At least one trading key must map to an allowed entry that requires an upgrade, and
            // a secondaryLabel must be present, since onUpgradeClick needs that label to launch.
            if (tradingKeys.any { findAllowedEntry(it)?.requiresMarketDataUpgrade() == true } && StringUtils.isNotBlank(record.secondaryLabel)) {
                upgradeItem = ListItemModel(
                    "UPGRADE_MARKET_DATA_ITEM_ID",
                    null, null,
                    R.drawable.dotted_square,
                    AndroidResources.getString(R.string.UPGRADE_MARKET_DATA),
                    R.attr.colorAccent,
                    AndroidResources.getString(R.string.SEE_RECOMMENDED_BUNDLES),
                    null, true
                )
            }
        }
    }

    /**
     * Fills the entry subtitle. Each "{key}" is replaced case-insensitively with its reply value,
     * so "Fee {rate}" with rate mapped to "1.5" becomes "Fee 1.5". Entries without placeholders
     * come back unchanged, and a null entry gives null.
     */
    private fun resolveTitle(entry: ClarificationEntry?): String? {
        var result = entry?.subtitle()

        if (entry?.hasPlaceholders() == true) {
            replacements.forEach { (key, value) ->
                result = result?.replace("{${key}}", value, ignoreCase = true)
            }
        }
        return result
    }

    /**
     * Row order is fixed: permission, session, clarifications, trading permissions, upgrade,
     * ineligibility, primary info, secondary info, bundles.
     */
    private fun buildItemList(): List<Any?> {
        val all = mutableListOf<Any?>()
        permissionItem?.let {  item -> all.add(item) }
        sessionItem?.let { item -> all.add(item) }
        all.addAll(clarificationItems)
        all.addAll(permissionItems)
        upgradeItem?.let { item -> all.add(item) }
        ineligibilityItem?.let { item -> all.add(item) }
        primaryInfoItem?.let { item -> all.add(item) }
        secondaryInfoItem?.let { item -> all.add(item) }
        all.addAll(bundleItems)
        return all
    }

    /**
     * Same substitution as resolveTitle, but applied to the entry title.
     */
    private fun resolveDescription(entry: ClarificationEntry?): String? {
        var result = entry?.title()
        if (entry?.hasPlaceholders() == true) {
            replacements.forEach { (key, value) ->
                result = result?.replace("{${key}}", value, ignoreCase = true)
            }

        }
        return result
    }

    /**
     * Read-only view of the published rows.
     */
    fun getFlow(): kotlinx.coroutines.flow.StateFlow<ItemsState> = stateFlow

    private fun needsClarification(snapshotSet: Array<String>): Boolean {
        // Returns false when every key was already requested, so the same set is not asked for
        // twice. requestedIds is cleared only by unsubscribeFeed.
        if (requestedIds.containsAll(snapshotSet.toList())) return false
         // True only when a registry exists and at least one key has an entry with placeholders.
         // Keys without an entry do not count. With no registry, the caller renders directly.
         return ClarificationRegistry.instance()?.let { registry ->
             snapshotSet.any { key ->
                 val entry = registry.entry(key)
                 entry != null && entry.hasPlaceholders()
             }
         } ?: false
    }

    /**
     * Every render path goes through here, so applyRecord always runs once the UI is ready.
     */
    private fun scheduleRender(record: Record) {
        BaseUIUtil.runWhenReady(Runnable {
            applyRecord(record)
        })
    }

    private fun applyRecord(record: Record) {
        // A render is happening now, so the fallback render is no longer needed.
        handler.removeCallbacks(refreshRunnable)
        val snapshotKeys = record.snapshotKeys
        pendingIds = ArrayList()
        val tradingKeys: MutableList<String> = ArrayList<String>()
        val bundleKeys: MutableList<String> = ArrayList<String>()
        var permissionKey: String? = null
        var primaryInfoKey: String? = null
        var secondaryInfoKey: String? = null
        val instance = ClarificationRegistry.instance()

        // One key can fill several categories. When several keys qualify as permission, primary or
        // secondary, the last one in snapshot order wins. Keys outside allowedSections are skipped
        // entirely.
        instance?.let { registry ->
            snapshotKeys?.forEach { key ->
                if (allowedSections.contains(registry.section(key))) {
                    if (registry.isPermissionKey(key)) permissionKey = key
                    if (registry.isClarificationKey(key)) pendingIds.add(key)
                    if (registry.isTradingKey(key)) tradingKeys.add(key)
                    if (registry.isPrimaryInfoKey(key)) primaryInfoKey = key
                    if (registry.isSecondaryInfoKey(key)) secondaryInfoKey = key
                    if (registry.isBundleKey(key)) bundleKeys.add(key)
                }
            }
        }
        // The permission row is built even when there is no registry or no permission key. Only
        // its status icon depends on the key.
        buildPermissionItem(permissionKey)

        val tradingInfoVisible = record.canTrade()
                && !ContractDetailsHelper.isRestricted(record)
                && FeatureFlags.isQuoteInfoEnabled()

        // A new random id on each render, so consecutive lists differ even when the record is
        // unchanged.
        sessionItem = if (tradingInfoVisible) {
            RequestItem(UUID.randomUUID().toString())
        } else {
            null
        }
        // Must run after the loop above has refilled pendingIds.
        rebuildClarifications()
        buildPermissionItems(tradingKeys)
        updateUpgradeItem(tradingKeys, record)
        buildBundleItems(bundleKeys)
        ineligibilityItem = if (ContractDetailsHelper.hasTradingIneligibility(record)) {
            ListItemModel(
                "trading_ineligibility_item",
                null, null,
                R.drawable.ic_not_tradable,
                AndroidResources.getString(R.string.TRADING_RESTRICTED),
                R.attr.fg_primary,
                ContractDetailsHelper.describeRestrictions(record.tradingKeys), null, false
            )
        } else {
            null
        }
        updatePrimaryInfoItem(primaryInfoKey, record)
        updateSecondaryInfoItem(secondaryInfoKey, record)
        // copy keeps any other state fields and swaps only the items.
        val snapshot = stateFlow.value
        stateFlow.value = snapshot.copy(
            items = buildItemList()
        )
    }

    private fun buildPermissionItem(permissionKey: String?) {
        // Empty when the description is null or empty. The title is then "symbol " with a trailing
        // space.
        val countryPrefix = record.contractDescription?.takeIf { it.isNotEmpty() }?.let { "- ${record.contractDescription}" }.orEmpty()
        val symbol = StringUtils.notNull(record.symbol())
        // Example: symbol "ABC" with description "Foo" gives "ABC - Foo", with bold over
        // characters 0 to 3.
        val contractTitle = SpannableString("$symbol $countryPrefix")
        // Only the symbol is bold.
        contractTitle.setSpan(StyleSpan(Typeface.BOLD), 0, symbol.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        val exchangeLabel = record.exchange
        val categoryLabel = record.cachedCategory

        // Joins exchange and category with " - " when both are present, otherwise uses whichever
        // is present, otherwise an empty string.
        val contractSubtitle = when {
            StringUtils.isNotEmpty(exchangeLabel) && StringUtils.isNotEmpty(categoryLabel) -> "$exchangeLabel - $categoryLabel"
            StringUtils.isNotEmpty(categoryLabel) -> categoryLabel
            StringUtils.isNotEmpty(exchangeLabel) -> exchangeLabel
            else -> ""
        }

        // Set when the contract is tradable but restricted and has trading keys. It selects which
        // status icon the registry returns.
        val showDisclaimer = record.canTrade()
                && ContractDetailsHelper.isRestricted(record)
                && StringUtils.hasEntries(record.tradingKeys)

        val account = AppConfig.instance().currentAccount()
        // The icon appears only with a permission key, no trading ineligibility, and a current
        // account whose allocation type is ACCOUNT. Otherwise it is null.
        val disclaimerText = permissionKey?.let {
            if (!ContractDetailsHelper.hasTradingIneligibility(record) &&
                account != null &&
                account.allocationType() == AllocationDetailsHolder.AllocationType.ACCOUNT
            ) ClarificationRegistry.instance()?.statusIcon(showDisclaimer)  else null
        }
        permissionItem = ListItemModel(
            "trading_permission_item_with_country_flag",
            record.countryCode(),
            disclaimerText, null,
            contractTitle,
            R.attr.fg_primary,
            contractSubtitle, null, false
        )
    }

    /**
     * Each clarification key is requested once for the life of this holder, because
     * requestedClarifications is never cleared, not even by unsubscribeFeed. A newly requested
     * key adds no item on this pass. Its item appears only when the reply arrives. A failed
     * request leaves the key marked, so it is never retried and never shown.
     */
    private fun rebuildClarifications() {
        clarificationItems.clear()
        for (i in pendingIds.indices) {
            // Keys outside the allowed sections, or whose entry has no clarification key, are
            // skipped.
            val clarificationKey: String? = findAllowedEntry(pendingIds.get(i))?.clarificationKey()
            if (clarificationKey != null) {
                if (!requestedClarifications.containsKey(clarificationKey)) {
                    requestedClarifications[clarificationKey] = true
                    val id: String = clarificationKey
                    AppConfig.instance().requestClarification(clarificationKey, record.conid(), object : ResponseHandler {
                        override fun onResponse(clarificationResponse: ClarificationResponse) {
                            // Replies are handled on the UI thread. A reply with null text adds
                            // nothing, and the key stays marked as requested.
                            BaseUIUtil.runWhenReady {
                                clarificationResponse.text?.let { text ->
                                    clarifications[id] =
                                        ClarificationItem(UUID.randomUUID().toString(), text)
                                    // The rebuild uses the current pendingIds, which may come from
                                    // a later render than the request. The list is then
                                    // republished directly, without a full applyRecord.
                                    rebuildClarifications()
                                    stateFlow.value = stateFlow.value.copy(items = buildItemList())
                                }
                            }
                        }

                        override fun onFailure(errorMessage: String?) {
                            log.err("Contract clarification request failed at quote info and permission bottom sheet: $errorMessage")
                        }
                    })
                } else {
                    // The key was requested earlier. Its row is added only if the reply has
                    // already arrived.
                    clarifications[clarificationKey]?.let { clarificationItems.add(it) }
                }
            }
        }
    }

    /**
     * One row per trading key, in snapshot order. Keys were already filtered by section in
     * applyRecord, so the registry entry is looked up directly. A missing entry still gives a row
     * whose fields are null. With no registry, the list stays empty.
     */
    private fun buildPermissionItems(tradingKeys: List<String>) {
        permissionItems.clear()
        ClarificationRegistry.instance()?.let { registry ->
            for (i in tradingKeys.indices) {
                val key = tradingKeys[i]
                val entryPermission = registry.entry(key)
                // Entries flagged with a status icon always get the restricted variant,
                // statusIcon(true).
                val disclaimerText = if (entryPermission != null && entryPermission.hasStatusIcon()) registry.statusIcon(true) else null
                permissionItems.add(
                    ListItemModel(
                        key,
                        entryPermission?.iconUrl(TwsApp.getInstance().applicationContext),
                        disclaimerText, null,
                        entryPermission?.title()?.let { SpannableString(it) },
                        R.attr.fg_primary,
                        entryPermission?.subtitle(),
                        entryPermission?.faqLink(),
                        false, entryPermission?.disclaimer()
                    )
                )
            }
        }
    }

    /**
     * One row per bundle key. The filled entry title goes in the title slot and the filled
     * subtitle below it. A key without an allowed entry still adds a row with null text.
     */
    private fun buildBundleItems(bundleKeys: List<String>) {
        bundleItems.clear()
        for (i in bundleKeys.indices) {
            val bundleEntry = findAllowedEntry(bundleKeys.get(i))
            bundleItems.add(
                ListItemModel(
                    bundleKeys[i],
                    bundleEntry?.iconUrl(TwsApp.getInstance().applicationContext),
                    null, null,
                    resolveDescription(bundleEntry)?.let { SpannableString(it) },
                    R.attr.fg_primary,
                    resolveTitle(bundleEntry), bundleEntry?.faqLink(),
                    false, bundleEntry?.disclaimer()
                )
            )
        }
    }

    /**
     * Returns null when there is no registry, the key is unknown, or the entry's section is not in
     * allowedSections.
     */
    private fun findAllowedEntry(key: String): ClarificationEntry? {
        val entry = ClarificationRegistry.instance()?.entry(key)
        return if (entry?.section() in allowedSections) entry else null
    }

    companion object {
        /**
         * Columns this holder reads, merged with the platform defaults.
         */
        private val FLAGS = IntFlags(
            ColumnIds.SYMBOL,
            ColumnIds.DESCRIPTION,
            ColumnIds.EXCHANGE,
            ColumnIds.CATEGORY,
            ColumnIds.COUNTRY,
            ColumnIds.CAN_TRADE,
            ColumnIds.TRADING_RESTRICTIONS,
            ColumnIds.QUOTE_INFO_SECTIONS,
            ColumnIds.MARKET_DATA_UPGRADE
        ).merge(PlatformRegistry.DEFAULT_FLAGS)

        /**
         * Callers that do not show the market data entry subscribe only to the platform defaults.
         */
        @JvmStatic
        fun getFlags(includeMarketDataEntry: Boolean): IntFlags {
            return if (includeMarketDataEntry) FLAGS else PlatformRegistry.DEFAULT_FLAGS
        }
    }


}
