package zenralio.activity.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.resources.AndroidResources;

import zenralio.app.R;
import zenralio.shared.activity.configmenu.PageConfigContext;

/** J24: the page menu lists the screen's items; picking an action runs it and closes the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PageConfigMenuTest {

    public static class MenuScreen extends BaseActivity {
        int sorted;

        @Override
        public List<PageConfigContext> configItemsList() {
            final List<PageConfigContext> items = new ArrayList<>();
            items.add(new PageConfigContext("Sort by name", PageConfigContext.PageConfigType.ACTION, () -> sorted++, null, "sort"));
            return items;
        }
    }

    @Test
    public void menuListsItemsAndRunsThePickedAction() {
        AndroidResources.initialize(RuntimeEnvironment.getApplication());
        final ActivityController<MenuScreen> controller = Robolectric.buildActivity(MenuScreen.class);
        controller.get().setTheme(R.style.AppTheme);
        final MenuScreen screen = controller.setup().get();

        screen.onPageConfigMenuClick(null);
        shadowOf(Looper.getMainLooper()).idle();
        final Dialog menu = ShadowDialog.getLatestDialog();
        assertNotNull(menu);
        assertTrue(menu.isShowing());

        final ViewGroup items = menu.findViewById(R.id.page_config_container);
        final View row = items.getChildAt(items.getChildCount() - 1);
        assertEquals("Sort by name", ((TextView) row.findViewById(R.id.item_title)).getText().toString());

        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, screen.sorted);
        assertFalse(menu.isShowing());
    }
}
