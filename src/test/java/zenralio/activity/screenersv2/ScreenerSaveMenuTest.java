package zenralio.activity.screenersv2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import stubs.server.ScreenerService;
import utils.dialog.TwsDialogFragment;
import zenralio.activity.login.LoginTestSupport;
import zenralio.app.R;

/**
 * J80 (save new): on a screener's results, the toolbar's Save opens the save menu; "Save screener"
 * asks for a name (the screener's own name offered) and the server stores the screener under the
 * name the user gives.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenerSaveMenuTest {

    @After
    public void tearDown() {
        SessionManager.instance().logout();
    }

    @Test
    public void saveScreenerStoresTheResultsUnderTheGivenName() throws Exception {
        final ScreenerActivity screener = ScreenerActivityTest.openScreenerAsTheWatchlistMenuDoes();
        ScreenerService.running.saved.clear();
        assertTrue(LoginTestSupport.waitFor(() -> {
            final RecyclerView rows = screener.findViewById(R.id.rvList);
            return rows != null && rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0;
        }));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Save", ((android.widget.TextView) screener.findViewById(R.id.btnAction)).getText().toString());
        screener.findViewById(R.id.btnAction).performClick();

        assertTrue(LoginTestSupport.waitFor(() -> find(screener.getSupportFragmentManager(), ScreenerSaveMenuBottomSheetDialogFragment.class) != null));
        shadowOf(Looper.getMainLooper()).idle();
        find(screener.getSupportFragmentManager(), ScreenerSaveMenuBottomSheetDialogFragment.class)
                .requireView().findViewById(R.id.saveScreenerContainer).performClick();

        assertTrue(LoginTestSupport.waitFor(() -> find(screener.getSupportFragmentManager(), TwsDialogFragment.class) != null));
        shadowOf(Looper.getMainLooper()).idle();
        final TwsDialogFragment dialog = find(screener.getSupportFragmentManager(), TwsDialogFragment.class);
        final EditText name = dialog.requireView().findViewById(R.id.et_input);
        assertEquals("Top gainers", name.getText().toString());
        name.setText("My gainers");
        dialog.requireView().findViewById(R.id.tv_ok).performClick();

        assertTrue(LoginTestSupport.waitFor(() -> ScreenerService.running.saved.containsKey("My gainers")));
        assertEquals("STK.US", ScreenerService.running.saved.get("My gainers").get("selector").getAsString());
    }

    private static <T> T find(FragmentManager fm, Class<T> type) {
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            final T child = find(f.getChildFragmentManager(), type);
            if (child != null) {
                return child;
            }
        }
        return null;
    }
}
