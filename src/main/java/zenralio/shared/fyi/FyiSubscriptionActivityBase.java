/*
 * Base for activity holders that show an FYI table, coordinating disclaimers and extended HTML for
 * its rows. Each entry point looks up the row through getTableModel's adapter. It then uses text
 * cached on the row model, or starts a FyiDisclaimerLoader or FyiHtmlDialogLoader, which later
 * call performDisclaimer or open the web view dialog. Disclaimer read state follows the server's
 * config list: openDisclaimer reads it, and markDisclaimerRead writes it and then refreshes the
 * row.
 */
package zenralio.shared.fyi;

import android.app.Activity;
import android.os.Bundle;

import zenralio.shared.activity.base.ActivityBaseHolder;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.app.AppContext;

import fyicallback.StatusCallback;

import fyiclient.FyiApiClient;

import fyiconfig.ConfigsCallback;
import ya.FyiConfig;
import ya.PropertyType;

import java.util.List;

import strings.StringUtils;

import utils.Logger;

public abstract class FyiSubscriptionActivityBase extends ActivityBaseHolder {

    public FyiSubscriptionActivityBase(BaseSubscription.SubscriptionKey key) {
        super(key);
    }

    /**
     * Chains three calls: it sends the read flag, then re-requests configs on any status, then
     * updates local state once the configs arrive. The client is fetched again in each callback,
     * so if the client is null by then, the remaining steps are skipped.
     */
    public void markDisclaimerRead(final FyiTableRow rowModel) {
        final FyiApiClient client = AppContext.instance().getFyiClient();
        if (client != null) {
            client.sendDisclaimerRead(rowModel.getModel().getDisclaimerProperty(), new StatusCallback() {
                public void onError(String error) {
                    Logger.error(error);
                }

                public void onStatus(int status) {
                    final FyiApiClient client = AppContext.instance().getFyiClient();
                    if (client != null) {
                        client.requestConfigs(new ConfigsCallback() {
                            public void onStatus(int status) {
                                // nothing to do
                            }

                            public void onError(String message) {
                                Logger.error(message);
                            }

                            public void onConfigs(int code, List fyiConfigs) {
                                if (isSubscriptionActive()) {
                                    PropertyType disclaimerProperty = rowModel.getModel().getDisclaimerProperty();
                                    // The matching config in the freshly fetched list is also
                                    // flagged read, and the loop stops at the first property
                                    // match.
                                    for (FyiConfig fyiConfig : (List<FyiConfig>) fyiConfigs) {
                                        if (disclaimerProperty.equals(fyiConfig.getProperty()))
                                        {
                                            fyiConfig.setRead(true);
                                            break;
                                        }
                                    }
                                    rowModel.getModel().setDisclaimerRead(true);
                                    rowModel.getModel().update();
                                    final FyiApiClient client2 = AppContext.instance().getFyiClient();
                                    if (client2 != null)
                                        client2.updateNotification(rowModel.getNotification());

                                    // The row is located again by model id to get the index that
                                    // notifyRowChanged needs; an adapter of any other type skips
                                    // the refresh.
                                    if (getTableModel().getAdapter() instanceof BaseFyiTableModelAdapter) {
                                        int row_no = ((BaseFyiTableModelAdapter) (getTableModel().getAdapter())).indexOfRow(rowModel.getModel().getId());
                                        getTableModel().notifyRowChanged(row_no);
                                    }
                                } else {
                                    Logger.warning("Cannot mark disclaimer read in UI, FyiSubscription is not active");
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    public void openDisclaimer(final BaseFyiTableModelAdapter.Origin origin, final String rowId) {
        final BaseFyiTableModelAdapter adapter = (BaseFyiTableModelAdapter)getTableModel().getAdapter();
        if (adapter == null)
            return;
        final FyiTableRow rowModel = adapter.getRow(rowId);
        if (rowModel == null)
            return;
        FyiApiClient client = AppContext.instance().getFyiClient();
        if (client != null) {
            client.requestConfigs(new ConfigsCallback() {
                public void onStatus(int status) {
                    // nothing to do
                }

                public void onError(String message) {
                    Logger.error(message);
                }

                public void onConfigs(int code, List fyiConfigs) {
                    // Starts as true, so a row whose disclaimer property has no matching config is
                    // treated as read and opens without a fetch.
                    boolean disclaimerRead = true;
                    for (FyiConfig fyiConfig : (List<FyiConfig>) fyiConfigs) {
                        if (rowModel.getModel().getDisclaimerProperty().equals(fyiConfig.getProperty())) {
                            disclaimerRead = fyiConfig.isRead();
                            rowModel.getModel().setDisclaimerRead(disclaimerRead);
                            break;
                        }
                    }
                    // Example: a row not yet opened, with config isRead false and no cached
                    // disclaimer, starts a loader; any one of opened, read or cached text opens
                    // the row at once.
                    if (rowModel.getState().isOpened() || disclaimerRead || !StringUtils.isEmpty(rowModel.getModel().getDisclaimer())) {
                        adapter.openRow(origin, rowId);
                    } else {
                        // A loader starts only when no hourglass is showing, so a second call
                        // during a fetch does not start another loader.
                        if (getHourglass() == null)
                            new FyiDisclaimerLoader(origin, rowId, FyiSubscriptionActivityBase.this).start();
                    }
                }
            });
        }
    }

    /**
     * When ignoreCache is true and no text is cached, a loader fetches the disclaimer and later
     * calls performDisclaimer itself. In every other case the cached text, whatever it holds, goes
     * straight to performDisclaimer. Both paths use the origin USER_REQUESTED_DISCLAIMER.
     */
    public void updateRowDisclaimer(String rowId, boolean ignoreCache) {
        final BaseFyiTableModelAdapter adapter = (BaseFyiTableModelAdapter)getTableModel().getAdapter();
        if (adapter == null)
            return;
        final FyiTableRow rowModel = adapter.getRow(rowId);
        if (rowModel == null)
            return;
        rowModel.setIgnoreCache(ignoreCache);
        if (ignoreCache && StringUtils.isEmpty(rowModel.getModel().getDisclaimer())) {
            new FyiDisclaimerLoader(BaseFyiTableModelAdapter.Origin.USER_REQUESTED_DISCLAIMER,
                    rowId, FyiSubscriptionActivityBase.this).start();
        } else {
            performDisclaimer(adapter, rowModel.getModel().getDisclaimer(), BaseFyiTableModelAdapter.Origin.USER_REQUESTED_DISCLAIMER, rowId);
        }
    }

    public void showExtendedHtml(String rowId) {
        BaseFyiTableModelAdapter adapter = (BaseFyiTableModelAdapter)getTableModel().getAdapter();
        if (adapter == null)
            return;
        FyiTableRow rowModel = adapter.getRow(rowId);
        if (rowModel == null)
            return;

        // Cached HTML opens the dialog directly. Otherwise the loader fetches the HTML, stores it
        // on the row and opens the same dialog, so after one successful fetch later requests for
        // that row use the cache.
        if (StringUtils.isEmpty(rowModel.getModel().getExtendedHtml())) {
            new FyiHtmlDialogLoader(rowId, FyiSubscriptionActivityBase.this).start();
        } else {
            Bundle args = new Bundle();
            args.putString("extended_html", rowModel.getModel().getExtendedHtml());
            Activity activity = activity();
            // 99 is the web view dialog id
            if (activity != null)
                activity.showDialog(99, args);
        }
    }

    /**
     * Subclasses must return a model whose adapter is a BaseFyiTableModelAdapter or null, because
     * the row lookups here cast it to that type.
     */
    public abstract FyiListTableModel getTableModel();
    /**
     * Receives disclaimer text for display, both cached text from updateRowDisclaimer and fetched
     * text from FyiDisclaimerLoader.
     */
    public abstract void performDisclaimer(BaseFyiTableModelAdapter adapter, String html, BaseFyiTableModelAdapter.Origin origin, String rowId);
}
