package zenralio.shared.persistent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PersistentSettingsTest {

    @Test
    public void settingsSurviveARestart() {
        Context context = ApplicationProvider.getApplicationContext();
        PersistentSettings first = PersistentSettings.init(context);
        first.setWelcomePassed(true);
        first.setUserTokens("alice\u0001token");
        first.setMtaTradeBannerCount(3);
        first.setPnlPercentageShown(true);
        PersistentSettings.lorvaViaRecovery.setSkipped(true);

        // A new instance (as after a restart) reads the file the old one wrote.
        PersistentSettings second = PersistentSettings.init(context);
        assertNotSame(first, second);
        assertTrue(second.isWelcomePassed());
        assertEquals("alice\u0001token", second.getUserTokens());
        assertEquals(3, second.getMtaTradeBannerCount());
        assertTrue(PersistentSettings.INSTANCE.isPnlPercentageShown());
        assertTrue(PersistentSettings.lorvaViaRecovery.isSkipped());
        assertTrue(new File(context.getFilesDir(), PersistentSettings.FILE_NAME).exists());
    }

    @Test
    public void unreadableFileGivesDefaults() throws Exception {
        Context context = ApplicationProvider.getApplicationContext();
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), PersistentSettings.FILE_NAME))) {
            out.write(new byte[] {1, 2, 3});
        }
        PersistentSettings settings = PersistentSettings.init(context);
        assertFalse(settings.isWelcomePassed());
        assertTrue(settings.getSslEnabled());
    }
}
