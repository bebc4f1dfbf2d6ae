package com.selvara.s2ioem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1: the app starts at its launcher; the splash opens the privacy page on the first run, the main screen after. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    static Intent nextStarted(Activity from) throws InterruptedException {
        // The splash timer fires on its own thread after 2 s of real time.
        long end = System.currentTimeMillis() + 8000;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the splash screen opened nothing", next);
        return next;
    }

    @Test
    public void firstRunOpensPrivacyAndAgreeingOpensMainNextTime() throws Exception {
        S2iSplashScreenActivity splash = Robolectric.buildActivity(S2iSplashScreenActivity.class).setup().get();
        Intent next = nextStarted(splash);
        assertEquals(S2iPrivacyActivity.class.getName(), next.getComponent().getClassName());

        S2iPrivacyActivity privacy = Robolectric.buildActivity(S2iPrivacyActivity.class, next).setup().get();
        ((Button) privacy.findViewById(R.id.btn_privacy_agree)).performClick();
        Intent main = shadowOf(privacy).getNextStartedActivity();
        assertEquals(S2iMainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(false, GlobInfo.getConfigValue(GlobInfo.PRIVACY_AGREE_FIRST, true));

        S2iSplashScreenActivity again = Robolectric.buildActivity(S2iSplashScreenActivity.class).setup().get();
        assertEquals(S2iMainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }
}
