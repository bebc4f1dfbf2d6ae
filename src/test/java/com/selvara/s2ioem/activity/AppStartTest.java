/*
 * Runs the start-up screens under Robolectric. The splash screen opens the privacy page or the
 * main screen after a timer, choosing by the stored PRIVACY_AGREE_FIRST flag. The privacy page has
 * two links, a cancel tip and a Back key that does not leave it. On the main screen Back must be
 * pressed twice to exit. The first-run test depends on the agree click writing the flag before the
 * second splash screen is built.
 */
package com.selvara.s2ioem.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.GlobInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Comparator;

/** The app starts at its launcher; the splash opens the privacy page on the first run, the main screen after. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Polls for at most 8 s of wall-clock time, sleeping 50 ms per round (about 40 rounds before a
     * 2 s timer fires), and fails if no activity was started.
     */
    static Intent nextStarted(Activity from) throws InterruptedException {
        // The splash timer fires on its own thread after 2 s of real time.
        long end = System.currentTimeMillis() + 8000;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            // Each round runs the work waiting on the main looper, because Robolectric leaves it
            // queued until the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("the splash screen opened nothing", next);
        return next;
    }

    @Test
    public void firstRunOpensPrivacyAndAgreeingOpensMainNextTime() throws Exception {
        S2iSplashScreenActivity splash = Robolectric.buildActivity(S2iSplashScreenActivity.class).setup().get();
        Intent next = nextStarted(splash);
        // On a first run the flag still has its default of true, so the splash screen opens the
        // privacy page.
        assertEquals(S2iPrivacyActivity.class.getName(), next.getComponent().getClassName());

        // The privacy page is built from the intent that the splash screen produced.
        S2iPrivacyActivity privacy = Robolectric.buildActivity(S2iPrivacyActivity.class, next).setup().get();
        ((Button) privacy.findViewById(R.id.btn_privacy_agree)).performClick();
        Intent main = shadowOf(privacy).getNextStartedActivity();
        assertEquals(S2iMainActivity.class.getName(), main.getComponent().getClassName());
        // Agreeing must store false; the default of true passed here makes a missing value fail.
        assertEquals(false, GlobInfo.getConfigValue(GlobInfo.PRIVACY_AGREE_FIRST, true));

        S2iSplashScreenActivity again = Robolectric.buildActivity(S2iSplashScreenActivity.class).setup().get();
        // With the flag now false, a new splash screen opens the main screen.
        assertEquals(S2iMainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    @Test
    public void privacyLinksOpenTheirPagesAndCancelOnlyShowsATip() throws Exception {
        S2iPrivacyActivity privacy = Robolectric.buildActivity(S2iPrivacyActivity.class).setup().get();
        TextView bottom = privacy.findViewById(R.id.tv_privacy_bottom_text);
        Spanned text = (Spanned) bottom.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // Spans are sorted by start offset so that links[0] is the first link in the text.
        Arrays.sort(links, Comparator.comparingInt(text::getSpanStart));
        assertEquals(2, links.length);
        assertEquals(privacy.getString(R.string.privacy),
                text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        checkLink(privacy, links[0], R.string.privacy_title, GlobInfo.getPrivacyUrl(privacy));
        checkLink(privacy, links[1], R.string.user_agreement, GlobInfo.getUserAgreement(privacy));

        // Cancel only explains that agreeing is needed; Back does not leave the page either.
        privacy.findViewById(R.id.btn_privacy_cancel).performClick();
        // The latest dialog is the tip that cancel showed.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(privacy.getString(R.string.privacy_tip),
                ((TextView) tip.findViewById(android.R.id.message)).getText().toString());
        privacy.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // After Back the page neither finishes nor starts anything, and the flag keeps its default
        // of true.
        assertFalse(privacy.isFinishing());
        assertNull(shadowOf(privacy).getNextStartedActivity());
        assertTrue(GlobInfo.getConfigValue(GlobInfo.PRIVACY_AGREE_FIRST, true));
    }

    /** A link opens the web page screen with its own title and the configured address. */
    private static void checkLink(S2iPrivacyActivity privacy, ClickableSpan link, int title, String url) {
        // An empty configured address would make the URL check below meaningless.
        assertFalse(url.isEmpty());
        // The span is clicked as if on the text view that holds it.
        link.onClick(privacy.findViewById(R.id.tv_privacy_bottom_text));
        Intent page = shadowOf(privacy).getNextStartedActivity();
        assertEquals(OemWebViewActivity.class.getName(), page.getComponent().getClassName());
        // The web page screen is built from the intent the link produced, so its WebView and title
        // come from that intent.
        OemWebViewActivity web = Robolectric.buildActivity(OemWebViewActivity.class, page).setup().get();
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_web)).getLastLoadedUrl());
        assertEquals(privacy.getString(title),
                ((TextView) web.findViewById(R.id.navigation_title_default)).getText().toString());
    }

    @Test
    public void backOnTheMainScreenAsksForASecondPressWithinTwoSeconds() throws Exception {
        // The second press inside the window calls System.exit(0), so only the first is followed.
        S2iMainActivity main = Robolectric.buildActivity(S2iMainActivity.class).setup().get();
        // isExit is private and static, so it is read with ReflectionHelpers.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle();
        assertEquals(main.getString(R.string.msg_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(S2iMainActivity.class, "isExit"));
        long pressed = System.currentTimeMillis();
        // Waits up to 4 s for the flag to reset and measures how long it stayed set; for example,
        // a reset about 2 s after the press gives a window of about 2000 ms, above the 1500 ms
        // lower bound.
        assertTrue(AppTestSupport.waitUntil(() -> !ReflectionHelpers.<Boolean>getStaticField(S2iMainActivity.class, "isExit"), 4000));
        long window = System.currentTimeMillis() - pressed;
        assertTrue("the exit window lasted " + window + " ms", window > 1500);
    }

    @Test
    public void volumeKeyOnTheMainScreenIsNotAnExitPress() throws Exception {
        // The flag is static, so it is cleared first; otherwise a value left by another test could
        // decide the result.
        ReflectionHelpers.setStaticField(S2iMainActivity.class, "isExit", false);
        S2iMainActivity main = Robolectric.buildActivity(S2iMainActivity.class).setup().get();
        main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        AppTestSupport.idle();
        // A volume key neither sets the exit flag nor shows the exit toast.
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(S2iMainActivity.class, "isExit"));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheSplashBeforeItsTimerOpensNothing() throws Exception {
        ActivityController<S2iSplashScreenActivity> splash = Robolectric.buildActivity(S2iSplashScreenActivity.class).setup();
        // The splash screen is destroyed right away, before its 2 s timer fires.
        splash.pause().stop().destroy();
        // the timer would have fired after 2 s
        Thread.sleep(3000);
        AppTestSupport.idle();
        // Nothing was started once the timer's time had passed.
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
