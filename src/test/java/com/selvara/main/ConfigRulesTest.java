/*
 * Tests three groups of rules. The first is values written with GlobInfo.setConfigValue and the
 * cached client-init answers that outlive AppTestSupport.restartApp. The second is the result
 * codes of Constants.checkQrCodeWhiteBlackList. The third is the inspection flag that
 * S2iClientManager's location listener sets from a fix. Client-init answers are built from JSON
 * with Gson through clientInit, which wraps a software object. The manager, its cached client init
 * and GlobInfo are static state shared between tests, so tearDown resets them after every test.
 */
package com.selvara.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.selvara.net.GsonParser;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.okhttp.nanogrid.model.Software;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The rules the jobs rest on: the kept settings, the QR-code white/black lists, the inspection distance. */
@RunWith(RobolectricTestRunner.class)
public class ConfigRulesTest {

    @After
    public void tearDown() {
        // aMapLocation is set through reflection, which clears the last fix the manager singleton
        // kept.
        ReflectionHelpers.setField(S2iClientManager.getInstance(), "aMapLocation", null);
        GlobInfo.setLatitude(0);
        GlobInfo.setLongitude(0);
        GlobInfo.isInspection = false;
        S2iClientManager.mClientInit = null;
    }

    private static ClientinitResponseModel clientInit(String softwareJson) {
        return new Gson().fromJson("{\"software\":" + softwareJson + "}", ClientinitResponseModel.class);
    }

    @Test
    public void settingsAndTheCachedClientInitOfTheUserKindSurviveARestart() throws Exception {
        GlobInfo.setConfigValue("WEB_URL", "http://127.0.0.1:9/api/chosen");
        GlobInfo.setConfigValue("DPI", 1200);
        GlobInfo.setConfigValue("SELVARA_SCALE", 1.5f);
        GlobInfo.setConfigValue("STR_REG_ISDEBUG", true);
        GlobInfo.setConfigValue("USER_AUTO_LOGIN", true);
        // Each parserResponse stores its answer under the current USER_AUTO_LOGIN setting, so the
        // two calls leave one answer for each kind of user.
        new GsonParser().parserResponse(clientInit("{\"name\":\"logged in\"}"));
        GlobInfo.setConfigValue("USER_AUTO_LOGIN", false);
        new GsonParser().parserResponse(clientInit("{\"name\":\"anonymous\"}"));

        AppTestSupport.restartApp();
        assertEquals("http://127.0.0.1:9/api/chosen", S2iClientManager.getWebServiceUrl());
        assertEquals(1200, GlobInfo.getConfigValue("DPI", 2000));
        assertEquals(1.5f, GlobInfo.getConfigValue("SELVARA_SCALE", 1f), 0f);
        assertTrue(GlobInfo.isDebug());
        // Not auto-logged in: the answer kept for everyone (firstJson).
        assertEquals("anonymous", S2iClientManager.mClientInit.getSoftware().getName());

        // Auto-logged in: the answer kept for the signed-in user (secondJson); no chosen server: the configured one.
        GlobInfo.setConfigValue("USER_AUTO_LOGIN", true);
        GlobInfo.setConfigValue("WEB_URL", (String) null);
        AppTestSupport.restartApp();
        assertEquals("logged in", S2iClientManager.mClientInit.getSoftware().getName());
        assertEquals(GlobInfo.getWebServiceUrl(RuntimeEnvironment.getApplication()), S2iClientManager.getWebServiceUrl());
    }

    @Test
    public void qrCodeWhiteListWinsOverBlackListAndBothMatchPrefixes() {
        Software none = clientInit("{}").getSoftware();
        // Each list is split on '|', so every entry is a separate prefix.
        Software white = clientInit("{\"qrcodeWhitelist\":\"https://good.example/|TICKET:\","
                + "\"qrcodeBlacklist\":\"https://good.example/bad\"}").getSoftware();
        Software black = clientInit("{\"qrcodeBlacklist\":\"https://evil.example|SPAM\"}").getSoftware();

        // These asserts pin the result codes: 0 for a null code, 3 when there is no software or no
        // list, 1 for a white-list prefix match, -1 for a white list with no match, -2 for a
        // black-list prefix match, and 2 for a black list with no match.
        assertEquals(0, Constants.checkQrCodeWhiteBlackList(white, null));
        assertEquals(3, Constants.checkQrCodeWhiteBlackList(null, "https://any.example"));
        assertEquals(3, Constants.checkQrCodeWhiteBlackList(none, "https://any.example"));
        assertEquals(1, Constants.checkQrCodeWhiteBlackList(white, "TICKET:42"));
        // Listed in both: the white list decides.
        assertEquals(1, Constants.checkQrCodeWhiteBlackList(white, "https://good.example/bad/page"));
        // Only a prefix counts, not the address appearing later in the text.
        assertEquals(-1, Constants.checkQrCodeWhiteBlackList(white, "https://other.example/?https://good.example/"));
        assertEquals(-2, Constants.checkQrCodeWhiteBlackList(black, "SPAM offer"));
        // The black-listed address appears, but not at the start, so the text counts as unlisted
        // and gives 2.
        assertEquals(2, Constants.checkQrCodeWhiteBlackList(black, "see https://evil.example"));
    }

    /** A successful fix, as the location client hands it to the app's listener. */
    private static void locationFix(double latitude, double longitude) {
        // Error code 0 marks the fix as successful; the listener is called directly, with no
        // location client running.
        AMapLocation location = new AMapLocation("gps");
        location.setErrorCode(0);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        S2iClientManager.getInstance().mAMapLocationListener.onLocationChanged(location);
    }

    @Test
    public void inspectionIsOnWithinTheRangeInMetresOfAnActiveInspectionPlace() {
        // Clears state an earlier test may have left, since the @After tearDown runs only after
        // this test.
        tearDown();
        // Both places have a 500 m range, but only the one with state 1 is active.
        S2iClientManager.mClientInit = clientInit("{\"softwareInspectionLocations\":["
                + "{\"state\":1,\"inspectionRange\":500,\"latitude\":22.5431,\"longitude\":114.0579},"
                + "{\"state\":0,\"inspectionRange\":500,\"latitude\":22.6431,\"longitude\":114.0579}]}");
        // The first fix, about 100 m from the active place.
        locationFix(22.544, 114.0579);
        assertTrue(GlobInfo.isInspection);
        assertTrue(Constants.isInspection());
        // About 45 m from the inactive place.
        locationFix(22.6435, 114.0579);
        // Being within range of the inactive place switches inspection off again, so every fix
        // re-evaluates the flag rather than keeping it on.
        assertFalse(GlobInfo.isInspection);
        // About 650 m from the active place.
        locationFix(22.549, 114.0579);
        // 650 m exceeds the 500 m range.
        assertFalse(GlobInfo.isInspection);
    }
}
