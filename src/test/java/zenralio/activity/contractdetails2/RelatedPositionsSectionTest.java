/*
 * Builds the related-positions section on Screen, a bare activity that acts as both
 * OrderEntryActivity and RelatedPositionsHost. It checks the section against a record whose
 * related-positions tag lists three contracts. The test fills the section from that record, lays
 * the container out, taps the second row and reads the intent this starts, then feeds in a record
 * without the tag. The test runs under the plain Application, so it installs the platform services
 * and resources itself before building the screen.
 */
package zenralio.activity.contractdetails2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.brarovia.FieldTags;
import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;
import control.AppConfig;
import control.Record;
import zenralio.app.R;

/**
 * The related-positions section (no screen of the app opens it,
 * so the test makes it on a screen of its own): it lists the contracts of the record's
 * related-positions tag less the screen's own, counts them in its title, opens a row's details on a
 * tap, and hides itself for a record without the tag.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RelatedPositionsSectionTest {

    /**
     * Only record and data hold state; setAdapter stores what getData later returns, and the other
     * members return empty values.
     */
    public static class Screen extends Activity implements OrderEntryActivity, RelatedPositionsHost {
        Record record;
        RelatedPositionsData data;

        @Override public Activity getActivity() { return this; }
        @Override public View findViewById(int id) { return super.findViewById(id); }
        @Override public Sections getSubscription() { return null; }
        @Override public CharSequence headerTitle() { return ""; }
        @Override public Record getRecordOrSnapshot() { return record; }
        @Override public char side() { return 'B'; }
        @Override public ViewGroup contentView() { return null; }
        @Override public String getSubtitle() { return ""; }
        @Override public RelatedPositionsData getData() { return data; }
        @Override public void setAdapter(RelatedPositionsData data) { this.data = data; }
    }

    @After
    public void tearDown() {
        // Records made through AppConfig stay in the shared map, so they are dropped to keep the
        // tag away from later tests.
        AppConfig.getRecordManager().recordsByKey.clear();
    }

    @Test
    public void listsTheRelatedPositionsAndOpensTheirDetails() {
        AppConfig.getRecordManager().recordsByKey.clear();
        app.android.ServiceLocator.setServices(new app.bridge.PlatformBridge());
        app.resources.AndroidResources.initialize(RuntimeEnvironment.getApplication());
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        LinearLayout container = new LinearLayout(screen);
        screen.setContentView(container);
        // The screen's own contract, which the section leaves out of its list.
        screen.record = AppConfig.instance().getRecord(new ConidEx("756733@ARCA"));
        screen.record.liveValues.set(FieldTags.RELATED_POSITIONS_SNAPSHOT.getId(), "265598@NASDAQ;756733@ARCA;272093@NASDAQ");
        RelatedPositionsSection section = new RelatedPositionsSection(container, screen, null);
        View view = section.getSectionView();

        section.updateRecord(screen.record);
        // Three contracts in the tag minus the screen's own 756733@ARCA leaves 2, shown in the
        // title's counter.
        assertEquals("2", ((TextView) view.findViewById(R.id.counter)).getText().toString());
        container.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        // Layout gives the rows real positions so the tap below can hit one.
        container.layout(0, 0, 1000, container.getMeasuredHeight());
        View second = section.positionsList.getChildAt(1);
        // With 756733@ARCA removed, the order is 265598@NASDAQ then 272093@NASDAQ, so child 1 is
        // the latter.
        assertEquals("272093@NASDAQ", ((TextView) second.findViewById(R.id.symbol)).getText().toString());

        long now = SystemClock.uptimeMillis();
        float y = second.getTop() + second.getHeight() / 2f;
        // A down and an up at the same point, 10 ms apart, at the vertical middle of the second
        // row, make a tap.
        section.positionsList.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        section.positionsList.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_UP, 10, y, 0));
        Intent details = shadowOf(screen).getNextStartedActivity();
        // The expected screen is whatever the router names as the detail activity, not a fixed
        // class.
        assertEquals(app.android.ServiceLocator.getActivityRouter().getDetailActivity().getName(), details.getComponent().getClassName());
        ContractSelectedParcelable contract = details.getParcelableExtra("zenralio.contractdetails.data");
        assertEquals("272093@NASDAQ", contract.quoteItem.getConidExch());

        Record other = AppConfig.instance().getRecord(new ConidEx("265598@NASDAQ"));
        // This record never had the tag set, so the section hides itself.
        section.updateRecord(other);
        assertEquals(View.GONE, view.getVisibility());
    }
}
