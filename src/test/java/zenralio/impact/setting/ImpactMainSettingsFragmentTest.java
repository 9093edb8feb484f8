/*
 * Logs in as demo, opens the navigation menu's SETTINGS row, and builds SettingsActivity from the
 * intent the main screen started. It then clicks each entry and checks the activity or page it
 * opens, building each follow-up SettingsActivity from the next started intent. entry finds a list
 * row by its exact title, and entryWithText finds any view by exact text. The test turns privacy
 * mode on, so tearDown turns it off and logs out.
 */
package zenralio.impact.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.bridge.SessionManager;
import zenralio.activity.config.SettingsActivity;
import android.widget.ListView;
import stubs.server.WebAppPages;
import zenralio.activity.login.LoginTestSupport;
import zenralio.activity.main.RootContainerActivity;
import zenralio.activity.melneno.restapiwebapp.lens.settings.LensSettingsWebAppActivity;
import zenralio.activity.navmenu.SectionRow;
import zenralio.app.R;
import zenralio.impact.fyi.ImpactFyiSettingsActivity;

/**
 * The settings screen of the navigation menu lists the settings screens; the notifications
 * entry opens the notification settings, the lens entry the lens settings, the display entry
 * its page (privacy mode, stored once confirmed), the news language entry the news web app's languages page, the advanced entry the advanced settings page, whose
 * "Report problem" uploads the logs.
 */
@RunWith(RobolectricTestRunner.class)
public class ImpactMainSettingsFragmentTest {

    @After
    public void tearDown() {
        // Privacy mode is stored persistently, so it is reset here rather than left on for later
        // tests.
        zenralio.shared.persistent.PersistentSettings.instance.setPrivacyModeEnabled(false);
        SessionManager.instance().logout();
    }

    /**
     * Looks only at the rows the list currently has as children and matches the title exactly;
     * returns the whole row, or null.
     */
    private static View entry(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.setting_title);
            if (t != null && title.contentEquals(t.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Searches depth-first like a text finder, but needs the whole text to be equal, not just
     * contain it.
     */
    private static View entryWithText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            View found = entryWithText(((android.view.ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void listsTheSettingsScreensAndOpensThem() throws Exception {
        LoginTestSupport.startServer();
        WebAppPages.startDefault();
        RootContainerActivity main = Robolectric.buildActivity(RootContainerActivity.class, LoginTestSupport.logInAsDemo()).setup().get();
        // the menu's settings item
        ListView menu = main.findViewById(R.id.nav_menu_list);
        // Clicks every row tagged SETTINGS. It passes the child at the same index as the position,
        // which assumes the list shows from its first item; every item must be a SectionRow or the
        // cast fails.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("SETTINGS".equals(((SectionRow) menu.getItemAtPosition(i)).getTag())) {
                menu.performItemClick(menu.getChildAt(i), i, i);
            }
        }
        Intent intent;
        // Skips started intents that name no component, stopping at the first one that names an
        // activity or when none are left (null).
        do {  // (the main screen asked for the notification permission first)
            intent = shadowOf(main).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible().get();
        RecyclerView list = settings.findViewById(R.id.settings_list);
        assertNotNull(list);
        // Runs pending main-looper work so the list's rows are bound before entry looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(entry(list, "Security"));
        View notifications = entry(list, "Notifications");
        assertNotNull(notifications);

        notifications.performClick();
        // getNextStartedActivity takes the next queued intent, so each click's intent is read
        // right after that click.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImpactFyiSettingsActivity.class.getName(), next.getComponent().getClassName());

        // the user's lens feature offers the lens settings
        entry(list, "Lens").performClick();
        next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LensSettingsWebAppActivity.class.getName(), next.getComponent().getClassName());

        // the display page: privacy mode, stored once the user confirms it
        entry(list, "Display").performClick();
        next = shadowOf(settings).getNextStartedActivity();
        SettingsActivity display = Robolectric.buildActivity(SettingsActivity.class, next).setup().visible().get();
        RecyclerView prefs = ((ImpactDisplaySettingFragment) display.getSupportFragmentManager().findFragmentByTag("single_fragment")).getListView();
        // measure(0, 0) passes UNSPECIFIED for both sizes; the fixed 1000 by 2000 layout then
        // gives the preference rows as children for entryWithText.
        prefs.measure(0, 0);
        prefs.layout(0, 0, 1000, 2000);
        View privacy = entryWithText(prefs, "Privacy mode");
        // The matched text view has no listener of its own, so this climbs to the row that has
        // one.
        while (!privacy.hasOnClickListeners()) {
            privacy = (View) privacy.getParent();
        }
        privacy.performClick();
        // the dialog's description shows the privacy icon where the text names it, as the row does
        android.text.Spanned about = new android.text.SpannableString(((TextView) org.robolectric.shadows.ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText());
        // The index just past "Tap ": for a message "Tap X to hide", 0 + 4 = 4 points at X.
        // Exactly one ImageSpan must cover that one character.
        int icon = about.toString().indexOf("Tap ") + 4;
        assertEquals(1, about.getSpans(icon, icon + 1, android.text.style.ImageSpan.class).length);
        ((androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog())
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The setting is stored only after the positive button is clicked, and it is polled rather
        // than read once.
        assertTrue(LoginTestSupport.waitFor(() -> zenralio.shared.persistent.PersistentSettings.instance.isPrivacyModeEnabled()));
        // The PRIVACY_MODE switch on the page must show the stored value as checked.
        assertTrue(((androidx.preference.SwitchPreferenceCompat) ((ImpactDisplaySettingFragment) display.getSupportFragmentManager()
                .findFragmentByTag("single_fragment")).findPreference("PRIVACY_MODE")).isChecked());

        // the news language page: the news web app's languages page, signed in
        entry(list, "News language").performClick();
        SettingsActivity language = Robolectric.buildActivity(SettingsActivity.class, shadowOf(settings).getNextStartedActivity()).setup().visible().get();
        zenralio.activity.melneno.restapiwebapp.news2.NewsLanguageSettingsFragment languages =
                (zenralio.activity.melneno.restapiwebapp.news2.NewsLanguageSettingsFragment) language.getSupportFragmentManager().findFragmentByTag("single_fragment");
        // Waits until the web view exists and has loaded a URL.
        assertTrue(LoginTestSupport.waitFor(() -> languages.webView() != null && shadowOf(languages.webView()).getLastLoadedUrl() != null));
        String url = shadowOf(languages.webView()).getLastLoadedUrl();
        // The URL must start with the SEARCHABLE_NEWS page followed by "#/languages" and carry an
        // sso_token parameter; the URL itself is the failure message.
        assertTrue(url, url.startsWith(WebAppPages.running.pageUrl("SEARCHABLE_NEWS") + "#/languages") && url.contains("sso_token="));

        entry(list, "Advanced").performClick();
        next = shadowOf(settings).getNextStartedActivity();
        // Advanced opens another SettingsActivity, whose "single_fragment" must be the advanced
        // page.
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        SettingsActivity advanced = Robolectric.buildActivity(SettingsActivity.class, next).setup().visible().get();
        Fragment page = advanced.getSupportFragmentManager().findFragmentByTag("single_fragment");
        assertTrue(page instanceof ImpactAdvancedSettingFragment);
        assertNotNull(((ImpactAdvancedSettingFragment) page).findPreference("EXTENDED_LOG"));
        assertEquals("Report problem", ((TextView) advanced.findViewById(R.id.captionTextView)).getText().toString());
        // "Report problem" sends the logs to the log server the setting names (the stand-in)
        advanced.findViewById(R.id.upload_diagnostics).performClick();
        // Polls until WebAppPages has recorded a request to /logs/upload.
        assertTrue(LoginTestSupport.waitFor(() -> WebAppPages.running.lastRequest("/logs/upload") != null));
    }
}
