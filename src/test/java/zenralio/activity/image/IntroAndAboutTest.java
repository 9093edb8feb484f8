/*
 * Drives the RTL feature intro, the About pager reached from the main screen's drawer, and the
 * welcome screen under Robolectric. Each test checks which views show, which screen starts next,
 * and what language or page state results. The About test needs the login test server and a demo
 * login, and it logs out at its end. The other tests build their activity on its own.
 */
package zenralio.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.navmenu.SectionRow;
import zenralio.app.R;
import zenralio.app.TwsApp;
import zenralio.shared.activity.login.LanguageUtil;

@RunWith(RobolectricTestRunner.class)
public class IntroAndAboutTest {

    @Test
    public void rtlIntroTryItContinuesTheLaunch() {
        // setup() runs create, start and resume, so the visibility checks see the screen as it is
        // first shown: only the try button, with the done button hidden.
        RtlFeatureIntroActivity activity = Robolectric.buildActivity(RtlFeatureIntroActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.try_rtl_language).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.got_it).getVisibility());

        // Trying the RTL language reveals the done button with the DONE label. A tap on that
        // button hands the launch on to the welcome screen.
        activity.findViewById(R.id.try_rtl_language).performClick();
        TextView gotIt = activity.findViewById(R.id.got_it);
        assertEquals(View.VISIBLE, gotIt.getVisibility());
        assertEquals(activity.getString(R.string.DONE), gotIt.getText().toString());

        gotIt.performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rtlIntroUseEnglishSwitchesLanguage() {
        RtlFeatureIntroActivity activity = Robolectric.buildActivity(RtlFeatureIntroActivity.class).setup().get();
        // Choosing English labels the button OK instead. The language check comes after the click
        // on that button, not after the choice itself.
        activity.findViewById(R.id.use_english).performClick();
        TextView gotIt = activity.findViewById(R.id.got_it);
        assertEquals(activity.getString(R.string.OK), gotIt.getText().toString());
        gotIt.performClick();
        assertTrue(LanguageUtil.isEnglish());
    }

    /** The drawer's About opens the pager of its pages, shown one at a time; its page dialog (menu key) pages on. */
    @Test
    public void aboutFromTheDrawerPagesThroughItsPages() throws Exception {
        LoginTestSupport.startServer();
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsDemo()).setup().get();
        ListView list = main.findViewById(R.id.nav_menu_list);
        // Scans every drawer row and clicks the one tagged ABOUT. The cast assumes each row is a
        // SectionRow. If there is no ABOUT row, nothing is clicked and the test fails further
        // down.
        for (int i = 0; i < list.getCount(); i++) {
            if ("ABOUT".equals(((SectionRow) list.getItemAtPosition(i)).getTag())) {
                list.performItemClick(null, i, i);
            }
        }
        // Idling the main looper runs the posted click handling, so the About start is recorded
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        // Started intents are read in order. Entries with no component, such as the permission
        // request, are skipped until the first explicit screen start. If none arrives,
        // getNextStartedActivity gives null and the loop throws a NullPointerException.
        do {  // (the main screen asked for the notification permission first)
            next = shadowOf(main).getNextStartedActivity();
        } while (next.getComponent() == null);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, next).setup().get();
        assertEquals("1.4.844", ((TextView) about.findViewById(R.id.text_version)).getText().toString());
        // The pager holds five pages and starts on index 0. Each page is an ImageView with an
        // image set.
        assertEquals(5, about.getPageCount());
        assertEquals(0, about.getCurrentPageIndex());
        assertNotNull(((ImageView) about.m_swiper.getCurrentPage()).getDrawable());

        // the menu key opens the page dialog; its Next page pages on
        about.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        about.getWindow().getCallback().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        shadowOf(Looper.getMainLooper()).idle();
        // Picks the first ConfigDialog among all dialogs shown so far; get() throws if none was
        // shown.
        configdialog.ConfigDialog pages = (configdialog.ConfigDialog) org.robolectric.shadows.ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof configdialog.ConfigDialog).findFirst().get();
        assertTrue(pages.isShowing());
        // Row 0 of the dialog is its next-page entry, which moves the pager from index 0 to 1.
        pages.rowAt(0).performClick();
        assertEquals(1, about.getCurrentPageIndex());
        assertNotNull(((ImageView) about.m_swiper.getCurrentPage()).getDrawable());
        // Logging out leaves the shared session signed out for the tests that follow.
        SessionManager.instance().logout();
    }

    @Test
    public void welcomeShowsOnceTheAppIsReady() {
        // The ready flag is set on the application singleton before the welcome screen is built.
        // The test then requires that the screen is not finishing and has its host fragment.
        TwsApp.getInstance().setReady(true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class,
                WelcomeActivity.createStartIntent(TwsApp.getInstance(), false)).setup().get();
        assertTrue(!activity.isFinishing());
        assertNotNull(activity.getHostFragment());
    }
}
