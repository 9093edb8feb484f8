package zzdebug;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.contracts2.ConidEx;
import control.AppConfig;
import control.MktDataChangesSet;
import control.Record;
import control.RecordFieldSource;
import marketdata.ColumnIds;
import marketdata.IntFlags;
import orders.StandInOrders;

/** Temporary diagnostic of the details helper (removed before the end of the session). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DetailsDebugTest {
    @Test
    public void trace() throws Exception {
        StandInOrders standIn = new StandInOrders();
        try {
            Record record = AppConfig.instance().getRecord(new ConidEx("265598"), "0");
            System.out.println("DBG key=" + record.getConidExch() + " server=" + record.getServerId() + " mr=" + record.getMarketRequest());
            RecordFieldSource l = new RecordFieldSource() {
                public IntFlags getFields() { return new IntFlags(ColumnIds.SEC_TYPE, ColumnIds.CONID_EX); }
                public void onRecordUpdated(Record r, MktDataChangesSet c) {
                    System.out.println("DBG update sec=" + r.getSecType() + " conid=" + r.getConid() + " last=" + r.getLastTrade() + " thread=" + Thread.currentThread().getName());
                }
            };
            System.out.println("DBG subscribed=" + record.subscribeInternal(l, true) + " mr=" + record.getMarketRequest());
            AppConfig.instance().sendSubscriptionUpdate(record);
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("DBG after sec=" + record.getSecType() + " conid=" + record.getConid() + " last=" + record.getLastTrade());
        } finally {
            standIn.stop();
        }
    }
}
