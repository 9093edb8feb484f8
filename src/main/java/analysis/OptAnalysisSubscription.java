/*
 * Opens the option analysis web app and, while it is subscribed, pushes the symbol and last price
 * of the app's contract to the activity in front. subscribe() takes the conid from initData, looks
 * up its record and registers the listener; unsubscribe() removes the listener before the base
 * teardown. Each record change is posted through BaseUIUtil.runWhenReady and handed to the current
 * activity if it is a RecordListener.
 */
package analysis;

import android.app.Activity;

import zenralio.activity.melneno.restapiwebapp.RestWebAppInitDataLogic;
import zenralio.activity.melneno.restapiwebapp.RestWebAppSubscription;
import zenralio.activity.melneno.restapiwebapp.RestWebAppUrlLogic;
import zenralio.app.R;
import zenralio.shared.activity.base.BaseSubscription;
import zenralio.shared.util.BaseUIUtil;
import zenralio.shared.web.WebAppParams;

import control.AppConfig;
import control.LoginListener;
import control.MktDataChangesSet;
import control.Record;
import control.RecordListener;

import marketdata.ColumnIds;
import marketdata.IntFlags;

import melneno.RestWebAppName;

/**
 * Subscription of the option analysis web app (the OPTION_ANALYSIS link, opened for the conid of
 * the params). While active it also streams the contract's record to the screen's header.
 */
public class OptAnalysisSubscription extends RestWebAppSubscription {
    /**
     * The record is asked only for these two columns.
     */
    private static final IntFlags HEADER_FIELDS = new IntFlags(ColumnIds.SYMBOL, ColumnIds.LAST_PRICE);

    private final LoginListener m_recordListener = new LoginListener() {
        @Override
        public void onRecordChanged(Record record, MktDataChangesSet changes) {
            // The activity is read when the task runs, not when the change arrives; an activity
            // that is not a RecordListener gets nothing.
            BaseUIUtil.runWhenReady(() -> {
                Activity activity = activity();
                if (activity instanceof RecordListener) {
                    ((RecordListener) activity).updateFromRecord(record);
                }
            });
        }

        @Override
        public IntFlags getFields() {
            return HEADER_FIELDS;
        }
    };
    /**
     * Null while unsubscribed; a non-null record means the listener is already registered.
     */
    private Record m_record;

    public OptAnalysisSubscription(BaseSubscription.SubscriptionKey key, WebAppParams params) {
        super(key, params);
    }

    @Override
    public RestWebAppUrlLogic createUrlLogic() {
        return new RestWebAppInitDataLogic(this, RestWebAppName.OPTION_ANALYSIS, initData) {
        };
    }

    @Override
    public void subscribe() {
        // The base subscription starts first, then the header stream.
        super.subscribe();
        // Without initData or a conid only the web app runs, with no header updates.
        Integer conid = initData != null ? initData.getConid() : null;
        // The null check keeps a repeated subscribe() from registering the listener twice.
        if (conid != null && m_record == null) {
            // Records are keyed by the conid as decimal text, e.g. 12345 becomes "12345".
            m_record = AppConfig.instance().getRecord(Integer.toString(conid));
            m_record.subscribe(m_recordListener);
        }
    }

    @Override
    public void unsubscribe() {
        if (m_record != null) {
            m_record.unsubscribe(m_recordListener);
            // Cleared so that a later subscribe() fetches and subscribes the record again.
            m_record = null;
        }
        super.unsubscribe();
    }
}
