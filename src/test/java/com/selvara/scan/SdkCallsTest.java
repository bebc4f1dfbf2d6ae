/*
 * Exercises the calls a host app makes on SelvaRaModule and records every callback through Host
 * into one list, which next() drains oldest first. The cloud-mode tests run startS2iClient and
 * wait for its init answer before startS2iDecode accepts the host's own frames. startS2iDecode
 * returns at once with a state ordinal, and the decode result arrives later through the callbacks.
 * The other tests show a frame to a camera screen opened with result screens off or with the trace
 * callback on, and one checks how the SDK language picks string resources.
 */
package com.selvara.scan;

import static com.selvara.activity.ScanMode.S2iCloudScanMode.ENUM_DETECT_RESULT.ENUM_DETECT_FAILURE;
import static com.selvara.activity.ScanMode.S2iCloudScanMode.ENUM_DETECT_RESULT.ENUM_DETECT_NETWORKING;
import static com.selvara.activity.ScanMode.S2iCloudScanMode.ENUM_DETECT_RESULT.ENUM_DETECT_SUCCESS;
import static com.selvara.activity.ScanMode.S2iCloudScanMode.ENUM_DETECT_RESULT.ENUM_DETECT_UN_INIT;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.S2i.s2i.R;
import com.selvara.activity.S2iHelpActivity;
import com.selvara.activity.ScanMode.BaseScanMode.ScanModel;
import com.selvara.activity.ScanMode.S2iCloudScanMode;
import com.selvara.callback.S2iClientInitBase;
import com.selvara.callback.S2iClientInitResult;
import com.selvara.callback.S2iDecodeResultType;
import com.selvara.callback.SelvaRaResult;
import com.selvara.callback.SelvaRaResultBase;
import com.selvara.main.S2iClientInitInterface;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.main.SelvaRaResultInterface;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The calls a host app makes (SelvaRaModule), heard through its result and init interfaces. startS2iDecode
 * answers S2iCloudScanMode.ENUM_DETECT_RESULT ordinals (rewritten to -1..4 where the JVM allows it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TurningBitmapShadow.class)
public class SdkCallsTest {
    private StubServer server;
    /**
     * Host callbacks fill this list in arrival order, and next() drains it from the front. Results
     * and errors share the list, so a test casts or checks the class of each item.
     */
    private final List<Object> heard = new ArrayList<>();

    /** The host app's result and init interfaces: everything they hear is kept in order. */
    private final class Host implements SelvaRaResultInterface, S2iClientInitInterface {
        @Override
        public void onSelvaRaResult(SelvaRaResult result) {
            heard.add(result);
        }

        @Override
        public void onSelvaRaError(SelvaRaResultBase error) {
            heard.add(error);
        }

        @Override
        public void onS2iClientInit(S2iClientInitResult result) {
            heard.add(result);
        }

        @Override
        public void onS2iClientInitError(S2iClientInitBase error) {
            heard.add(error);
        }
    }

    @Before
    public void setUp() {
        // Both interfaces are registered through static setters; tearDown sets them back to null,
        // so a later test's callbacks never land in this list.
        Host host = new Host();
        SelvaRaModule.setSelvaRaResultInterface(host);
        SelvaRaModule.setS2iClientInitInterface(host);
    }

    @After
    public void tearDown() {
        // The language test starts no server, so server may still be null here.
        if (server != null) {
            server.stop();
        }
        SelvaRaModule.setSelvaRaResultInterface(null);
        SelvaRaModule.setS2iClientInitInterface(null);
    }

    private Object next() throws InterruptedException {
        // This fails after 8 s of silence instead of blocking.
        assertTrue("the host heard nothing", AppTestSupport.waitUntil(() -> !heard.isEmpty(), 8000));
        return heard.remove(0);
    }

    @Test
    public void cloudModeInitialisesThenDecodesTheHostsFrames() throws Exception {
        // skipCamera is switched on so the host can feed its own frames to cloud mode.
        server = ScanSupport.startServer(data -> ScanSupport.software(data).addProperty("skipCamera", true));
        int w = 320;
        int h = 240;
        // With 320 by 240 and the default 70 %, each QR code is 168 pixels square (240 × 70 /
        // 100), centred in the frame.
        byte[] genuine = ScanSupport.qrFrame("10000001", w, h);
        byte[] unknown = ScanSupport.qrFrame("99999999", w, h);

        // frames before the init answer are refused (the flag is process-wide: a fresh process starts with it off)
        java.lang.reflect.Field initDone = S2iCloudScanMode.class.getDeclaredField("finishIntiNetwork");
        initDone.setAccessible(true);
        // The field is static, so set takes null as its target.
        initDone.set(null, false);
        // The call returns the UN_INIT ordinal because no frame is taken before the init answer.
        assertEquals(ENUM_DETECT_UN_INIT.ordinal(), SelvaRaModule.startS2iDecode(genuine, w, h, 17, true));
        SelvaRaModule.startS2iClient();
        S2iClientInitResult init = (S2iClientInitResult) next();
        // Result 1 marks a successful init, and the reported focus-frame width must match the
        // app's Constants value within 0.01.
        assertEquals(1, init.getResult());
        assertEquals(Constants.getFocusBoxWidth(), init.getS2iParam().getFocusFrameWidth(), 0.01);

        // SUCCESS only means the frame was accepted; the decode result comes later through the
        // host callback.
        assertEquals(ENUM_DETECT_SUCCESS.ordinal(), SelvaRaModule.startS2iDecode(genuine, w, h, 17, true));
        // one upload at a time
        assertEquals(ENUM_DETECT_NETWORKING.ordinal(), SelvaRaModule.startS2iDecode(genuine, w, h, 17, true));
        // The serial number and product fields come from the server's data for code 10000001.
        SelvaRaResult result = (SelvaRaResult) next();
        assertEquals("0001100000010001", result.getSerialNumber());
        assertEquals("Demo Genuine Product", result.getProductName());
        assertEquals("Selvara Demo Brand", result.getProductCompanyName());

        // a code the server does not know comes back as an error
        assertTrue(AppTestSupport.waitUntil(() -> SelvaRaModule.startS2iDecode(unknown, w, h, 17, true) == ENUM_DETECT_SUCCESS.ordinal(), 5000));
        // getClass is compared exactly, so a SelvaRaResult would fail this assertion.
        assertEquals(SelvaRaResultBase.class, next().getClass());

        // a blank frame is not sent
        int before = server.decodeRecords().size();
        // All-zero luminance gives a uniformly black frame with grey chroma.
        byte[] blank = ScanSupport.nv21(new int[w * h], w, h);
        // The black frame fails detection, and the unchanged record count shows it was never
        // uploaded.
        assertEquals(ENUM_DETECT_FAILURE.ordinal(), SelvaRaModule.startS2iDecode(blank, w, h, 17, true));
        assertEquals(before, server.decodeRecords().size());
    }

    @Test
    public void cloudModeDetectsWithTheServersThresholds() throws Exception {
        // the server's device configuration asks for a sharpness no frame reaches
        server = ScanSupport.startServer(data -> {
            ScanSupport.software(data).addProperty("skipCamera", true);
            // The first device configuration gets a minimum sharpness of 1000000, so detection
            // fails even on a clear frame and nothing is sent.
            data.getAsJsonArray("deviceConfigs").get(0).getAsJsonObject().addProperty("opencvMinSharpness", 1000000);
        });
        int w = 320;
        int h = 240;
        SelvaRaModule.startS2iClient();
        assertEquals(1, ((S2iClientInitResult) next()).getResult());
        int records = server.decodeRecords().size();
        assertEquals(ENUM_DETECT_FAILURE.ordinal(), SelvaRaModule.startS2iDecode(ScanSupport.qrFrame("10000001", w, h), w, h, 17, true));
        assertEquals(records, server.decodeRecords().size());
    }

    @Test
    public void cloudModeGoesOnAfterAFailedDecodeWithNoResultInterface() throws Exception {
        server = ScanSupport.startServer(data -> ScanSupport.software(data).addProperty("skipCamera", true));
        int w = 320;
        int h = 240;
        byte[] genuine = ScanSupport.qrFrame("10000001", w, h);
        SelvaRaModule.startS2iClient();
        assertEquals(1, ((S2iClientInitResult) next()).getResult());
        // the host has no result interface, and the upload fails
        SelvaRaModule.setSelvaRaResultInterface(null);
        server.stop();
        assertEquals(ENUM_DETECT_SUCCESS.ordinal(), SelvaRaModule.startS2iDecode(genuine, w, h, 17, true));
        // The call is retried until it no longer answers NETWORKING, which shows the failed upload
        // released the one-upload-at-a-time state.
        assertTrue("cloud mode stuck in NETWORKING", AppTestSupport.waitUntil(
                () -> SelvaRaModule.startS2iDecode(genuine, w, h, 17, true) != ENUM_DETECT_NETWORKING.ordinal(), 8000));
    }

    @Test
    public void initFailureReachesTheHost() throws Exception {
        server = AppTestSupport.startServer();
        // The saved web address and the client manager's copy both point at a path the server does
        // not serve.
        GlobInfo.setConfigValue("WEB_URL", server.baseUrl() + "/nowhere");
        S2iClientManager.getInstance().setWebServiceUrl(server.baseUrl() + "/nowhere");
        SelvaRaModule.startS2iClient();
        S2iClientInitBase error = (S2iClientInitBase) next();
        // The failure reaches onS2iClientInitError with result 0 and the HTTP status 404.
        assertEquals(0, error.getResult());
        assertEquals(404, error.getCode());
    }

    @Test
    public void withoutResultScreensTheCameraHandsTheResultToTheHost() throws Exception {
        // With handleResult false in the software settings, the camera screen hands its result to
        // the host instead of opening a result screen.
        server = ScanSupport.startServer(data -> ScanSupport.software(data).addProperty("handleResult", false));
        ScanSupport.Screen screen = ScanSupport.open(null);
        screen.show("10000003");
        SelvaRaResult result = (SelvaRaResult) next();
        // The code type is 2 here, while the plain QR code in the trace test reports 1.
        assertEquals(2, result.getCodeType());
        assertEquals(S2iDecodeResultType.ENUM_RESULT_SUCCESS, result.getResultCode());
        assertEquals("0001100000030003", result.getSerialNumber());
        assertNotNull(result.getBase64String());
        // No started screen confirms that the result went only to the host.
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
    }

    @Test
    public void traceCallbackHandsAPlainQrCodeToTheHost() throws Exception {
        server = AppTestSupport.startServer();
        // trace_callback, together with QR as the saved scan-code mode, makes a plainly read QR
        // code go to the host.
        GlobInfo.setConfigValue("trace_callback", true);
        GlobInfo.setConfigValue(Constants.S2I_SCAN_CODE_KEY, ScanModel.ENUM_SCAN_STATE_QRCODE.toString());
        ScanSupport.Screen screen = ScanSupport.open(null);
        int records = server.decodeRecords().size();
        // The QR code fills 45 % of the short side, as in the QR-mode tests.
        screen.show("TRACE-0042", 45);
        SelvaRaResult result = (SelvaRaResult) next();
        assertEquals(1, result.getCodeType());
        assertEquals("TRACE-0042", result.getData());
        // The code is decoded on the device, so the server gets no record.
        assertEquals(records, server.decodeRecords().size());
    }

    @Test
    public void sdkLanguageChoosesTheScreensLanguage() throws Exception {
        SelvaRaModule.setSDKLanguage(SelvaRaModule.Language.S2I_LANGUAGE_ZH);
        // Each language is checked through a freshly set-up activity, whose resources follow the
        // language set just before it.
        assertEquals("图片质量过低，请重新扫描。", Robolectric.setupActivity(S2iHelpActivity.class).getString(R.string.msg_image_poor));
        SelvaRaModule.setSDKLanguage(SelvaRaModule.Language.S2I_LANGUAGE_EN);
        assertEquals("The picture quality is too low. Please scan again.",
                Robolectric.setupActivity(S2iHelpActivity.class).getString(R.string.msg_image_poor));
        SelvaRaModule.setSDKLanguage(SelvaRaModule.Language.S2I_LANGUAGE_NO_SET);
        // The default x would come back only if the key were missing, so the empty string shows
        // that NO_SET stores an empty value.
        assertEquals("", GlobInfo.getConfigValue(GlobInfo.SDK_LANGUAGE, "x"));
    }
}
