/*
 * Drives the language setting through Robolectric. The settings hub opens the language screen, and
 * a tap on a language stores its code in GlobInfo's config and finishes that screen. A freshly
 * started language screen and a pause and resume of the same hub then show which resource set the
 * texts now come from. A second test checks that both strings.xml files declare the same names,
 * and that a server property hides the language row.
 */
package com.selvara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.S2i.s2i.R;
import com.selvara.s2ioem.activity.S2iSplashScreenActivity;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.GlobInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

/** Switching the language from the settings hub; the screens then read values-zh/ or values/. */
public class LanguageTest extends SettingsTestBase {

    @Test
    public void switchToChineseAndBack() throws Exception {
        // setup() takes the hub through create, start and resume. The controller is kept so this
        // same hub instance can be paused and resumed after each switch.
        ActivityController<S2iSettingActivity> hub = Robolectric.buildActivity(S2iSettingActivity.class).setup();
        S2iSettingActivity settings = hub.get();
        assertEquals("Settings", title(settings));
        assertEquals("English", text(settings, R.id.language_view));
        settings.findViewById(R.id.language).performClick();
        S2iLanguageActivity language = follow(settings, S2iLanguageActivity.class);
        assertEquals("Language", title(language));

        language.findViewById(R.id.tv_cn).performClick();
        // The tap must both finish the language screen and store the Chinese code under
        // SDK_LANGUAGE. The "" default can only come back if nothing was stored.
        assertTrue(language.isFinishing());
        assertEquals(GlobInfo.SDK_LANGUAGE_CH, GlobInfo.getConfigValue(GlobInfo.SDK_LANGUAGE, ""));
        // The screen started next is built after the switch, so its title "语言" (Language) is the
        // first text that can come from values-zh/.
        S2iLanguageActivity chinese = follow(language, S2iLanguageActivity.class);
        assertEquals("语言", title(chinese));
        // back on the hub, which rebuilds itself on resume
        hub.pause().resume();
        assertEquals("设置", title(settings));
        assertEquals("中文", text(settings, R.id.language_view));
        // The login row reads "登录" (log in) because nobody is logged in during this test.
        assertEquals("登录", text(settings, R.id.tv_user_state));

        chinese.findViewById(R.id.tv_en).performClick();
        assertEquals(GlobInfo.SDK_LANGUAGE_EN, GlobInfo.getConfigValue(GlobInfo.SDK_LANGUAGE, ""));
        assertEquals("Language", title(follow(chinese, S2iLanguageActivity.class)));
        hub.pause().resume();
        assertEquals("Settings", title(settings));
        assertEquals("English", text(settings, R.id.language_view));

        // The choice holds after a restart: the splash screen applies it before it opens the next screen.
        AppTestSupport.restartApp();
        // Waits up to 8000 ms for the splash screen to start its next screen. msg_exit, read
        // through app afterwards, must then be the English text.
        assertNotNull(AppTestSupport.nextStarted(Robolectric.buildActivity(S2iSplashScreenActivity.class).setup().get(), 8000));
        assertEquals("Press back again to exit", app.getString(R.string.msg_exit));
    }

    @Test
    public void everyTextHasAChineseVersionAndTheServerCanTurnTheChoiceOff() throws Exception {
        // TreeSet equality ignores order and duplicates. A name in one file but not the other
        // fails the test, but the texts themselves are not compared.
        assertEquals(stringNames("src/main/res/values/strings.xml"), stringNames("src/main/res/values-zh/strings.xml"));
        restartWith(software -> software.addProperty("multiLanguage", false));
        // With multiLanguage set to false, the whole language row is GONE, not merely invisible.
        assertEquals(View.GONE, start(S2iSettingActivity.class).findViewById(R.id.language).getVisibility());
    }

    private static Set<String> stringNames(String file) throws Exception {
        Set<String> names = new TreeSet<>();
        // The path is relative to the working directory, so the test must run from the module
        // root. Only elements tagged string are collected; string-array and plurals items are not.
        NodeList strings = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(file)).getElementsByTagName("string");
        for (int i = 0; i < strings.getLength(); i++) {
            // A string element with no name attribute yields "" and is counted as one name.
            names.add(((Element) strings.item(i)).getAttribute("name"));
        }
        return names;
    }
}
