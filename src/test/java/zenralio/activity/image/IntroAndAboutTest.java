package zenralio.activity.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import zenralio.app.R;
import zenralio.app.TwsApp;
import zenralio.shared.activity.login.LanguageUtil;

@RunWith(RobolectricTestRunner.class)
public class IntroAndAboutTest {

    @Test
    public void rtlIntroTryItContinuesTheLaunch() {
        RtlFeatureIntroActivity activity = Robolectric.buildActivity(RtlFeatureIntroActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.try_rtl_language).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.got_it).getVisibility());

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
        activity.findViewById(R.id.use_english).performClick();
        TextView gotIt = activity.findViewById(R.id.got_it);
        assertEquals(activity.getString(R.string.OK), gotIt.getText().toString());
        gotIt.performClick();
        assertTrue(LanguageUtil.isEnglish());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("1.4.844", ((TextView) activity.findViewById(R.id.text_version)).getText().toString());
    }

    @Test
    public void welcomeShowsOnceTheAppIsReady() {
        TwsApp.getInstance().setReady(true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class,
                WelcomeActivity.createStartIntent(TwsApp.getInstance(), false)).setup().get();
        assertTrue(!activity.isFinishing());
        assertNotNull(activity.getHostFragment());
    }
}
