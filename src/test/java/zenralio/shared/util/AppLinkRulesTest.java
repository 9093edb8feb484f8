package zenralio.shared.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.text.SpannableStringBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import utils.InputValidatorFilter;

/**
 * Which app links open an in-app tool, and how a validating input filter keeps or refuses edits.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppLinkRulesTest {

    @Test
    public void appSchemeLinksNameTheirTool() {
        assertEquals(MobileTool.DISCLOSURES, MobileTool.getMobileToolByURI(Uri.parse("zenralio://disclosures/4746")));
        assertEquals(MobileTool.RELOGIN_LIVE, MobileTool.getMobileToolByURI(Uri.parse("ZENRALIO://Relogin_Live")));
        // Other schemes and unknown names open no tool.
        assertNull(MobileTool.getMobileToolByURI(Uri.parse("https://disclosures/4746")));
        assertNull(MobileTool.getMobileToolByURI(Uri.parse("zenralio://nothing")));
        assertEquals(Boolean.TRUE, MobileTool.getToolsFeatureFlags().get("feedback"));
        assertTrue(MobileTool.DISCLOSURES.url().endsWith("/disclosures"));
    }

    @Test
    public void validatingFilterRefusesEditsThatBreakTheRule() {
        InputValidatorFilter maxThree = new InputValidatorFilter() {
            @Override
            public boolean isValid(String text) {
                return text.length() <= 3;
            }
        };
        SpannableStringBuilder dest = new SpannableStringBuilder("ab");
        // Accepted: null keeps the typed text.
        assertNull(maxThree.filter("c", 0, 1, dest, 2, 2));
        // Refused: the replaced part of dest (here nothing) is kept instead.
        assertEquals("", maxThree.filter("cd", 0, 2, dest, 2, 2).toString());
        // Replacing "b" by "xy" gives "axy", which fits.
        assertNull(maxThree.filter("xy", 0, 2, dest, 1, 2));
    }
}
