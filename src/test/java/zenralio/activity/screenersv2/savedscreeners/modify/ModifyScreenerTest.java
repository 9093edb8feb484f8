/*
 * Runs the modify flow end to end against the test trading server. It logs in through the login
 * screen, loads both screener catalogs, opens the saved screener's table, follows Modify to the
 * modify screen, checks the blank-name refusal and saves a new name. setUp seeds one saved
 * screener in the stub service and keeps its id, which the table intent and the final check both
 * use. The steps depend on their order, because each screen is built from the intent the previous
 * one started. holder and laidOut supply bound rows of the modify list, which exist only after a
 * forced layout.
 */
package zenralio.activity.screenersv2.savedscreeners.modify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.bridge.SessionManager;
import selvetro.SelvetroManager;
import ssoserver.RestWebAppSsoParamsMgr;
import stubs.server.ScreenerService;
import stubs.server.WebAppPages;
import utils.StringCallback;
import zenralio.activity.login.LoginActivity;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.screenersv2.savedscreeners.table.SavedScreenerTableActivity;
import zenralio.app.R;
import zenralio.shared.util.ResultCodes;

/**
 * Modify on a saved screener's table opens the modify screen with its name and universe; the
 * exchange row opens the location sheet, a blank name is refused, and Save sends the renamed
 * screener to the server and hands the new name back.
 */
@RunWith(RobolectricTestRunner.class)
public class ModifyScreenerTest {
    /**
     * Id the stub service gave the seeded screener; the rename must keep it.
     */
    private String id;

    @Before
    public void setUp() throws Exception {
        // Starts the stub trading server and the default web-app pages that the login and the
        // screens call.
        LoginTestSupport.startServer();
        WebAppPages.startDefault();
        // the session is the app's source of SSO parameters (a web-app test may have replaced it)
        RestWebAppSsoParamsMgr.clear();
        // Makes the session manager's requestSsoParams the source of SSO parameters again.
        RestWebAppSsoParamsMgr.setSource(SessionManager.instance()::requestSsoParams);
        SelvetroManager.getInstance().clearCache();
        // Saved details: selector STK.US, location STK.US, direction HIGH_PRICE, an industry
        // filter SOFT and no factors. The modify screen later shows these by their display names.
        final JsonObject details = new JsonObject();
        details.addProperty("name", "My expensive stocks");
        details.addProperty("selector", "STK.US");
        final JsonArray locations = new JsonArray();
        locations.add("STK.US");
        details.add("locations", locations);
        details.addProperty("direction", "HIGH_PRICE");
        final JsonArray filters = new JsonArray();
        filters.add(JsonParser.parseString("{\"id\": \"industry\", \"value\": \"SOFT\"}"));
        details.add("filters", filters);
        details.add("factors", new JsonArray());
        // Emptying the saved map makes the rename the only way a Cheap stocks entry can appear at
        // the end.
        ScreenerService.running.saved.clear();
        id = ScreenerService.running.addSaved(details).get("id").getAsString();
    }

    @After
    public void tearDown() {
        // Ends the session the test's login opened.
        SessionManager.instance().logout();
    }

    @Test
    public void modifyRenamesTheSavedScreener() throws Exception {
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.usernameField)).setText("demo");
        ((EditText) login.findViewById(R.id.passwordField)).setText("demo123");
        login.findViewById(R.id.loginButton).performClick();
        // A successful login is detected by the login activity finishing.
        assertTrue(LoginTestSupport.waitFor(login::isFinishing));

        // the screener screens load the catalog before a saved screener's table opens
        final SelvetroManager manager = SelvetroManager.getInstance();
        // The empty callbacks ignore the replies; the test polls the two caches until both keys
        // are present.
        manager.requestCustomSelvetroMetadata(SelvetroManager.scannerKey, new StringCallback<Object>() { });
        manager.requestPredefinedSelvetroMetadata(SelvetroManager.plainKey, new StringCallback<Object>() { });
        assertTrue(LoginTestSupport.waitFor(() -> manager.customMetadataCache.containsKey(SelvetroManager.scannerKey)
                && manager.predefinedMetadataCache.containsKey(SelvetroManager.plainKey)));
        final Bundle params = new Bundle();
        // The table is opened with the seeded id and its current name, as bundle extras under the
        // table's params key.
        params.putString(SavedScreenerTableActivity.SAVED_SCREENER_ID_PARAM_KEY, id);
        params.putString(SavedScreenerTableActivity.SAVED_SCREENER_NAME_PARAM_KEY, "My expensive stocks");
        final Intent tableIntent = new Intent(RuntimeEnvironment.getApplication(), SavedScreenerTableActivity.class)
                .putExtra(SavedScreenerTableActivity.SAVED_SCREENER_TABLE_PARAMS, params);
        final SavedScreenerTableActivity table = Robolectric.buildActivity(SavedScreenerTableActivity.class, tableIntent).setup().get();
        final View modify = table.findViewById(R.id.btnModify);
        // Waits for Modify to become visible before clicking it.
        assertTrue(LoginTestSupport.waitFor(() -> modify.getVisibility() == View.VISIBLE));
        modify.performClick();
        final Intent[] started = new Intent[1];
        // The one-element array lets the lambda store the started intent. getNextStartedActivity
        // consumes the intent, so it is read only through this capture.
        assertTrue(LoginTestSupport.waitFor(() -> (started[0] = shadowOf(table).getNextStartedActivity()) != null));
        final Intent modifyIntent = started[0];
        assertEquals(ModifyScreenerActivity.class.getName(), modifyIntent.getComponent().getClassName());

        // The modify screen is built from the exact intent the table started, so it receives what
        // the app would pass.
        final ModifyScreenerActivity screen = Robolectric.buildActivity(ModifyScreenerActivity.class, modifyIntent).setup().get();
        final RecyclerView list = screen.fragment().requireView().findViewById(R.id.rvList);
        // Needs at least six rows; positions 0, 1, 3 and 4 are read below as name, region,
        // industry and exchange.
        assertTrue(LoginTestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() >= 6));
        final EditText name = holder(list, 0).findViewById(R.id.etInput);
        assertEquals("My expensive stocks", name.getText().toString());
        // Position 1 shows the selector's region name, not the STK.US code.
        assertEquals("United States", ((TextView) holder(list, 1).findViewById(R.id.tvValuesSelector)).getText().toString());
        // the industry and exchange by their display names, not their codes (SOFT, STK.US)
        assertEquals("Software US exchanges", ((TextView) holder(list, 3).findViewById(R.id.tvValuesSelector)).getText()
                + " " + ((TextView) holder(list, 4).findViewById(R.id.tvValuesSelector)).getText());

        // the exchange row opens the location sheet
        holder(list, 4).findViewById(R.id.valueSelectorBackground).performClick();
        // The sheet opens in the modify fragment's child fragment manager.
        assertTrue(LoginTestSupport.waitFor(() -> sheet(screen) != null));

        // a blank name is refused before anything is sent
        name.setText("  ");
        // With a whitespace-only name, Save must put an error on the name's input layout and leave
        // the screen open.
        screen.findViewById(R.id.btnSave).performClick();
        // The error is read from row 0 after a fresh layout, because the list may rebind it after
        // Save.
        assertTrue(LoginTestSupport.waitFor(() -> laidOut(list, 0) != null
                && ((TextInputLayout) laidOut(list, 0).findViewById(R.id.tilInput)).getError() != null));
        assertFalse(screen.isFinishing());

        ((EditText) holder(list, 0).findViewById(R.id.etInput)).setText("Cheap stocks");
        // Row 0's field is fetched again, because a rebind may have replaced the earlier EditText.
        screen.findViewById(R.id.btnSave).performClick();
        assertTrue(LoginTestSupport.waitFor(screen::isFinishing));
        // The stub keys saved screeners by name, so a Cheap stocks entry holding the original id
        // shows the screener was renamed, not added.
        assertTrue(ScreenerService.running.saved.containsKey("Cheap stocks"));
        assertEquals(id, ScreenerService.running.saved.get("Cheap stocks").get("id").getAsString());
        // The result code and the extra carry the new name back to the screen that opened the
        // modify screen.
        assertEquals(ResultCodes.SCREENER_SAVED, shadowOf(screen).getResultCode());
        assertEquals("Cheap stocks", shadowOf(screen).getResultIntent().getStringExtra(ModifyScreenerFragment.UPDATED_SCREENER_NAME_KEY));
    }

    private static View holder(RecyclerView list, int position) throws Exception {
        final View[] view = new View[1];
        // Polls laidOut until the row is bound, then returns its view; fails the test if the row
        // never binds.
        assertTrue(LoginTestSupport.waitFor(() -> (view[0] = laidOut(list, position)) != null));
        return view[0];
    }

    /** The row's view once the list has settled (null while an update is pending). */
    private static View laidOut(RecyclerView list, int position) {
        list.measure(0, 0);
        // Robolectric does not lay views out by itself; a forced 1000 by 3000 layout binds the
        // rows that fit.
        list.layout(0, 0, 1000, 3000);
        final RecyclerView.ViewHolder h = list.findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    private static Fragment sheet(ModifyScreenerActivity screen) {
        // The sheet is looked up by its class's simple name, written as a literal tag.
        return screen.fragment().getChildFragmentManager().findFragmentByTag("ScreenerLocationSelectorBottomSheetDialogFragment");
    }
}
