/*
 * Checks which rows the quote-info permission sheet builds for one contract. setUp registers three
 * clarification entries, each in its own section, and gives the StandInOrders contract 900102
 * those three keys plus an EXCH_FEE value. The test opens the sheet for INFO and TRADING only and
 * waits until the bundle subtitle is filled and the clarification item exists. It then checks the
 * subtitle text, the clarification text and the ids of the list rows. tearDown unsubscribes the
 * sheet and empties the registry so its entries do not reach later tests.
 */
package zenralio.activity.contractdetails.quoteinfopermission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import orders.StandInOrders;
import permissioninfo.ClarificationRegistry;
import zenralio.activity.login.LoginTestSupport;
import zenralio.shared.activity.base.BaseSubscription;

/**
 * The quote-info sheet's rows come from the contract's quote-info keys in the allowed
 * sections: a bundle row whose "{key}" placeholder is filled by the server's quote-info answer,
 * and the clarification text the server gives for a clarification key; keys of other sections
 * give no row.
 */
@RunWith(RobolectricTestRunner.class)
public class QuoteInfoPermissionBottomSheetTest {
    private StandInOrders m_standIn;
    private QuoteInfoPermissionBottomSheet m_sheet;

    @Before
    public void setUp() throws Exception {
        // Both record maps are emptied so no record left by an earlier test answers for conid
        // 900102.
        control.AppConfig.getRecordManager().recordsByKey.clear();
        control.AppConfig.getRecordManager().recordsByServerId.clear();
        // OTHER_FEE sits in section OTHER, which the sheet below is not given, so it must yield no
        // row.
        ClarificationRegistry.initFromJson("{\"entries\": {"
                + "\"EXCH_FEE\": {\"section\": \"INFO\", \"kinds\": [\"bundle\"], \"title\": \"Exchange fee\", \"subtitle\": \"Fee {EXCH_FEE} per share\"},"
                + "\"US_STK\": {\"section\": \"TRADING\", \"kinds\": [\"clarification\"], \"clarificationKey\": \"US_STK_CC\"},"
                + "\"OTHER_FEE\": {\"section\": \"OTHER\", \"kinds\": [\"bundle\"], \"title\": \"Not shown\"}}}");
        m_standIn = new StandInOrders();
        JsonObject contract = m_standIn.addContract(900102, "QIX", "STK", "NYSE", "USD", "QUOTE INFO CORP");
        contract.addProperty("quoteInfoKeys", "EXCH_FEE,US_STK,OTHER_FEE");
        contract.addProperty("EXCH_FEE", "0.35");
        m_standIn.addPrice(900102, 10.10, 10.08, 10.12, 10.00);
    }

    @After
    public void tearDown() {
        // m_sheet stays null when a test fails before the sheet is built, so there is nothing to
        // unsubscribe.
        if (m_sheet != null) {
            m_sheet.unsubscribe();
        }
        m_standIn.stop();
        ClarificationRegistry.initFromJson("{}");
    }

    @Test
    public void rowsOfTheAllowedSectionsWithFilledPlaceholdersAndClarification() throws Exception {
        m_sheet = new QuoteInfoPermissionBottomSheet(new BaseSubscription.SubscriptionKey("QuoteInfoPermissionBottomSheetTest"),
                "900102", "", false, new String[] {"INFO", "TRADING"});
        m_sheet.subscribe();

        // Both must be present before anything is read: the rows arrive asynchronously, and the
        // subtitle counts as absent until its placeholder is filled.
        assertTrue(LoginTestSupport.waitFor(() -> item(ClarificationItem.class) != null && bundleSubtitle() != null));
        assertEquals("Fee 0.35 per share", bundleSubtitle());
        assertTrue(item(ClarificationItem.class).getText(), item(ClarificationItem.class).getText().contains("QUOTE INFO CORP (QIX, STK) trades on NYSE"));
        List<String> ids = new ArrayList<>();
        // Only ListItemModel rows are collected, in list order, so the clarification item and any
        // other row types are skipped.
        for (Object row : m_sheet.getFlow().getValue().getItems()) {
            if (row instanceof ListItemModel) {
                ids.add(((ListItemModel) row).getId());
            }
        }
        // The order is checked too, and OTHER_FEE must be absent.
        assertEquals(List.of("trading_permission_item_with_country_flag", "EXCH_FEE"), ids);
    }

    private String bundleSubtitle() {
        for (Object row : m_sheet.getFlow().getValue().getItems()) {
            if (row instanceof ListItemModel && "EXCH_FEE".equals(((ListItemModel) row).getId())) {
                CharSequence subtitle = ((ListItemModel) row).getSubtitle();
                // A subtitle that still holds a brace counts as not filled and returns null, which
                // keeps waitFor polling; with the EXCH_FEE value 0.35, "Fee {EXCH_FEE} per share"
                // becomes "Fee 0.35 per share".
                return subtitle == null || subtitle.toString().contains("{") ? null : subtitle.toString();
            }
        }
        return null;
    }

    /**
     * Returns the first row of the given type in list order, or null when there is none.
     */
    private <T> T item(Class<T> type) {
        for (Object row : m_sheet.getFlow().getValue().getItems()) {
            if (type.isInstance(row)) {
                return type.cast(row);
            }
        }
        return null;
    }
}
