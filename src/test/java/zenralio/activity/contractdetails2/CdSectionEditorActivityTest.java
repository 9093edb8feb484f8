/*
 * Drives the contract-details section editor the way a user reaches it and checks where its
 * choices end up. openEditor builds ContractDetailsActivity4, clicks its sections button and
 * starts the editor from the intent that click produced, so the editor gets exactly what the
 * details screen passes. One test saves an unticked CHART and polls the user's store for the
 * OVERVIEW tab's sections; another recreates the editor before saving; a third checks that a
 * disabled section maps to FALSE. Each test gets a fresh StandInOrders and user storage for "u1",
 * both torn down afterwards.
 */
package zenralio.activity.contractdetails2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.contracts.select.ContractSelectedParcelable;
import app.contracts2.ConidEx;
import contract.ContractDetailsBuilder;
import orders.StandInOrders;
import zenralio.activity.contractdetails4.ContractDetailsActivity4;
import zenralio.activity.contractdetails4.config.ContractDetails4SectionDescriptor;
import zenralio.activity.contractdetails4.config.ContractDetails4TabDescriptor;
import zenralio.app.R;
import zenralio.shared.persistent.PersistentSection;
import zenralio.shared.persistent.UserPersistentStorage;

/**
 * Customising which sections show: from the contract details screen the user opens the
 * section editor, hides a section and saves; the choice is kept in the user's settings and the
 * details tabs leave the section out.
 */
@RunWith(RobolectricTestRunner.class)
public class CdSectionEditorActivityTest {
    private StandInOrders standIn;

    @Before
    public void setUp() throws Exception {
        standIn = new StandInOrders();
        UserPersistentStorage.init("u1", RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        // Resetting the storage singleton keeps the saved visibility from carrying into the next
        // test.
        UserPersistentStorage.resetInstance();
        standIn.stop();
    }

    @Test
    public void hiddenSectionStaysHidden() {
        CdSectionEditorActivity editor = openEditor().get();
        SectionRow chart = row(editor, "CHART");
        // every section starts shown; the user unticks the chart and saves
        assertTrue(chart.isSelected());
        editor.adapter().toggleSelection(chart);
        // No view is passed; saving must still finish the editor with RESULT_OK.
        editor.onSaveAndExit(null);
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // the choice outlives the settings instance (it is read back from the user's store,
        // which is written in the background)
        java.util.List<ContractDetails4SectionDescriptor> overview = null;
        // Polls at most 600 times about 20 ms apart, roughly 12 s, and stops once the OVERVIEW
        // sections have been read and CHART is gone from them.
        for (int i = 0; i < 600 && (overview == null || overview.contains(ContractDetails4SectionDescriptor.CHART)); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Re-initialising each round reads the user's store afresh instead of the in-memory
            // settings the editor just changed.
            UserPersistentStorage.init("u1", RuntimeEnvironment.getApplication());
            overview = ContractDetails4TabDescriptor.OVERVIEW.getSections(UserPersistentStorage.instance().sectionOrder.getVisibilityMap());
        }
        assertFalse(overview.contains(ContractDetails4SectionDescriptor.CHART));
        // MKT_DATA stays, so only the unticked section is dropped.
        assertTrue(overview.contains(ContractDetails4SectionDescriptor.MKT_DATA));
    }

    @Test
    public void anUntickedSectionStaysUntickedWhenTheEditorIsRecreated() {
        org.robolectric.android.controller.ActivityController<CdSectionEditorActivity> controller = openEditor();
        controller.get().adapter().toggleSelection(row(controller.get(), "CHART"));
        // Nothing is saved before recreation, so the unticked state must survive in the editor
        // itself.
        controller.recreate();
        assertFalse(row(controller.get(), "CHART").isSelected());
    }

    @Test
    public void aDisabledSectionIsNotReportedAsShown() {
        PersistentSection section = PersistentSection.register("EDITOR_TEST_OFF", "Off", "CONTRACT_DETAILS");
        section.setEnabled(false);
        // all() maps each registered section to whether it is shown; a disabled one must map to
        // FALSE even though nobody hid it.
        assertEquals(Boolean.FALSE, PersistentSection.all().get(section));
    }

    /** From the contract details screen, as the user opens it. */
    private org.robolectric.android.controller.ActivityController<CdSectionEditorActivity> openEditor() {
        Intent intent = new Intent().putExtra("zenralio.contractdetails.data", new ContractSelectedParcelable(
                new ContractDetailsBuilder.ContractDetailsRequest(new ConidEx("265598")).symbol("AAPL").secType("STK")));
        intent.setClassName("zenralio.app", ContractDetailsActivity4.class.getName());
        ContractDetailsActivity4 details = Robolectric.buildActivity(ContractDetailsActivity4.class, intent).setup().get();
        // Robolectric records the started activity instead of launching it, so it is read back and
        // built by hand.
        details.findViewById(R.id.cd4_sections).performClick();
        Intent editorIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(CdSectionEditorActivity.class.getName(), editorIntent.getComponent().getClassName());

        return Robolectric.buildActivity(CdSectionEditorActivity.class, editorIntent).setup();
    }

    private static SectionRow row(CdSectionEditorActivity editor, String id) {
        for (Object row : editor.adapter().getRows()) {
            // Every row is cast to SectionRow; when no row has the id this returns null and the
            // caller then fails on isSelected.
            if (id.equals(((SectionRow) row).getSection().getId())) {
                return (SectionRow) row;
            }
        }
        return null;
    }
}
