/*
 * Drives each partner-service HTTP client against a StubServer that is started before every test
 * and stopped after it. It checks the answers the clients hand back and, where the server keeps
 * them, the requests it received. Asynchronous clients report into a CallResult: ok() returns the
 * delivered value, and later lines may read its value field directly. Synchronous clients return
 * their entity directly. Many tests chain calls, because a login, code or client-init step yields
 * the token or state a later client needs, so the order of steps inside a test matters.
 */
package com.selvara.net;

import android.app.Application;

import com.google.gson.JsonParser;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.api.ApiHttpClient;
import com.selvara.okhttp.api.model.LoginModel;
import com.selvara.okhttp.datagrid.DatagridHttpClient;
import com.selvara.okhttp.idcards.IdCardDatagridDecoderHttpClient;
import com.selvara.okhttp.idcards.IdCardNanogridDecoderHttpClient;
import com.selvara.okhttp.idcode.IDcodeCategoryHttpClientSync;
import com.selvara.okhttp.idcode.IDcodeCompanyInfoHttpClientSync;
import com.selvara.okhttp.idcode.IDcodeUpLoadHttpClientSync;
import com.selvara.okhttp.idcode.model.BaseEntity;
import com.selvara.okhttp.idcode.model.FixedLengthParamModel;
import com.selvara.okhttp.idcode.model.OrganUnitParam;
import com.selvara.okhttp.monitor.MailHttpClient;
import com.selvara.okhttp.monitor.model.MailMessageModel;
import com.selvara.okhttp.nanogrid.epic.EpicHttpClient;
import com.selvara.okhttp.nanogrid.epic.model.EpicCollection;
import com.selvara.okhttp.nanogrid.epic.model.EpicSampleInfo;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.okhttp.nanogrid.model.Datagrid;
import com.selvara.okhttp.nanogrid.model.DatagridDecoder;
import com.selvara.okhttp.nanogrid.model.Login;
import com.selvara.okhttp.nanogrid.model.NanogridDecoder;
import com.selvara.okhttp.nanogrid.model.QRCodeDecode;
import com.selvara.okhttp.sms.SMSHttpClient;
import com.selvara.okhttp.ticket.TicketHttpClient;
import com.selvara.okhttp.ticket.TicketNanogridDecoderHttpClient;
import com.selvara.okhttp.ticket.model.TicketNanogridDecoder;
import com.selvara.okhttp.trace.TraceHttpClient;
import com.selvara.okhttp.trace.model.TraceLogin;
import com.selvara.okhttp.trace.model.TraceLoginCode;
import com.selvara.okhttp.trace.model.TraceLoginResponse;
import com.selvara.okhttp.trace.model.TraceNumberRecord;
import com.selvara.okhttp.trace.model.TraceWarehousing;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.testing.CallResult;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The partner service clients (trace platform, code registry, datagrid coder, identity-card and ticket
 * decoders, texture samples, inspections, mail, SMS, local account API) against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerClientsTest {
    /**
     * Company identifier that owns the fixed-length code range; the company registered in the same
     * test is expected under the next identifier, 100001 becoming 100002.
     */
    private static final String COMPANY = "MA.156.M0.100001";
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Context for the GlobInfo lookups of web service token, package name and device UUID.
        app = RuntimeEnvironment.getApplication();
        // One server per test, stopped in tearDown, so requests from different tests go to
        // different server instances.
        server = AppTestSupport.startServer();
        // Empties the stored user token so a login kept in config by another test does not reach
        // the clients built here.
        GlobInfo.setConfigValue("USER_TOKEN", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Turns the server's QR image bytes for the text into the base64 string that the decoder
     * models' setBase64String takes.
     */
    private static String qr(String text) {
        return Base64.getEncoder().encodeToString(StubServer.qrImage(text));
    }

    /**
     * Logs in to the main account with UserLoginRequest and returns its token, which the id-card,
     * ticket and texture-sample clients need.
     */
    private static String mainUserToken() throws InterruptedException {
        Login login = new Login();
        login.setUsername("demo_admin");
        login.setPassword("admin123");
        CallResult<Login> r = new CallResult<>();
        new UserLoginRequest(login).login(r);
        return r.ok().getToken();
    }

    private String traceBase() {
        // Every TraceHttpClient here is built on the trace server address from NetUtil with "/api"
        // appended.
        return NetUtil.getTraceServer() + "/api";
    }

    /** Logs in to the trace platform with a one-time login code, as TraceHttpClient's callers do. */
    private String traceToken() throws InterruptedException {
        // The one-time code is fetched first because the login built below must carry it; logging
        // in without it is not the flow these clients follow.
        CallResult<TraceLoginCode> code = new CallResult<>();
        new TraceHttpClient(traceBase(), code).getLoginCode();
        TraceLogin login = new TraceLogin();
        login.setUsername("trace_producer");
        login.setPassword("trace123");
        login.setCode(code.ok().getCode());
        CallResult<TraceLoginResponse> r = new CallResult<>();
        new TraceHttpClient(traceBase(), r).traceLogin(login);
        // Confirms that the token belongs to the trace user before any caller relies on it.
        assertEquals("trace_producer", r.ok().getUser().getUsername());
        return r.value.getToken();
    }

    @Test
    public void tracePlatformLogsInAndDelivers() throws Exception {
        String token = traceToken();
        // The synchronous validate call returns the token's user directly, without a CallResult.
        assertEquals("trace_producer", new TraceHttpClient(traceBase()).getSyncValidateToken(token).getUsername());
        TraceWarehousing out = new TraceWarehousing();
        // Moves one trace number out of the warehouse to dealer 3; the records queried below for
        // the same number must then show this delivery.
        out.setTraceNumbers(Arrays.asList("T2023040000017"));
        out.setDealerId(3L);
        out.setProvince("Zhejiang");
        CallResult<Object> delivered = new CallResult<>();
        new TraceHttpClient(traceBase(), token, delivered).warehouseOut(out);
        // Its value is not checked; the call only has to finish before the records are read, so
        // that the delivery is already in them.
        delivered.ok();

        CallResult<List<TraceNumberRecord>> records = new CallResult<>();
        new TraceHttpClient(traceBase(), token, records).getTraceNumberRecordsByTraceNumber("T2023040000017");
        assertEquals("Delivered to dealer", records.ok().get(0).getTraceNumberStatus().getName());
        // The record also names the user behind the token as the one who made the change.
        assertEquals("trace_producer", records.value.get(0).getWonUser().getUsername());
    }

    @Test
    public void codeRegistryRegistersACompanyAndTakesItsCodes() throws Exception {
        CallResult<BaseEntity> sent = new CallResult<>();
        // Sends a verification code to the phone; a result_code of 1 is what each registry call in
        // this test is expected to return.
        new IDcodeCompanyInfoHttpClientSync(sent).verifycodeSend("13700137001");
        assertEquals(1, sent.ok().result_code);
        OrganUnitParam reg = new OrganUnitParam();
        reg.setLoginName("new_company");
        reg.setLoginPassword("secret1");
        reg.setOrganunitName("New Tea Co.");
        reg.setLinkphone("13700137001");
        // The code generated for this phone is read back from the server, so the registration
        // carries the value the server issued.
        reg.setSmsVerifyCode(server.idcodeSmsCode("13700137001"));
        // The region ids nest, each extending the one above: province 44, city 4403, area 440305.
        reg.setProvinceId(44);
        reg.setCityId(4403);
        reg.setAreaId(440305);
        reg.setCode(1);
        assertEquals(1, ((BaseEntity) new IDcodeCompanyInfoHttpClientSync().reg(reg)).result_code);
        // The server stores the new company under the identifier after COMPANY, and the stored
        // organunit_name is checked against the name sent.
        assertEquals("New Tea Co.", server.idcodeCompany("MA.156.M0.100002").get("organunit_name").getAsString());

        // A fixed-length code range for COMPANY in category 11: prefix "T", numbers 8 to 10,
        // length 5.
        FixedLengthParamModel fixed = new FixedLengthParamModel();
        fixed.setCompanyIdcode(COMPANY);
        fixed.setCategoryRegId("11");
        fixed.setPrefixStr("T");
        fixed.setStartNum(8L);
        fixed.setEndNum(10L);
        fixed.setLength(5);
        assertEquals(1, ((BaseEntity) new IDcodeUpLoadHttpClientSync().fixedLength(fixed)).result_code);

        CallResult<BaseEntity> categories = new CallResult<>();
        // The industry category query uses the asynchronous form of the registry client.
        new IDcodeCategoryHttpClientSync(categories).industryCategory();
        assertEquals(1, categories.ok().result_code);
    }

    @Test
    public void datagridCoderChecksADecodeMadeElsewhere() throws Exception {
        // The decode is built by hand rather than taken from a scan, so the coder only checks the
        // serial number and text it is given.
        DatagridDecoder elsewhere = new DatagridDecoder();
        Datagrid datagrid = new Datagrid();
        datagrid.setSerialNumber(10000010);
        datagrid.setDataText("Certificate of origin CO-2023-0010, issued to Selvara Demo Co.");
        elsewhere.setDatagrid(datagrid);
        CallResult<DatagridDecoder> checked = new CallResult<>();
        // The client gets the server's "/api" address plus the web service token and package name
        // that GlobInfo keeps for this app.
        new DatagridHttpClient(server.baseUrl() + "/api", GlobInfo.getWebServiceToken(app), GlobInfo.getPackageName(app), checked)
                .datagridDecoders(elsewhere);
        // For this serial number and text the server is expected to answer result code 2 and to
        // link the datagrid to product 10.
        assertEquals(2, checked.ok().getResultCode());
        assertEquals(10, checked.value.getDatagrid().getProductId().intValue());
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"}) // the id-card clients declare a ticket-typed callback
    public void identityCardAndTicketDecoders() throws Exception {
        String url = server.webServiceUrl();
        String token = mainUserToken();
        NanogridDecoder card = new NanogridDecoder();
        card.setBase64String(qr("10000002"));
        CallResult<NanogridDecoder> read = new CallResult<>();
        new IdCardNanogridDecoderHttpClient(url, token, (CallResult) read).decode(card);
        // Decoding QR "10000002" must yield the identity text used again below.
        assertEquals("Name: Li Lei; Card: 110101199001011234", read.ok().getQrcodeText());

        DatagridDecoder datagrid = new DatagridDecoder();
        Datagrid text = new Datagrid();
        // The datagrid decoder is given the same text the QR decode produced, with id 2L as its
        // first argument, and is expected to answer result code 2.
        text.setDataText("Name: Li Lei; Card: 110101199001011234");
        datagrid.setDatagrid(text);
        CallResult<DatagridDecoder> same = new CallResult<>();
        new IdCardDatagridDecoderHttpClient(url, token, (CallResult) same).datagridDecoders(2L, datagrid);
        assertEquals(2, same.ok().getResultCode());

        CallResult<List<?>> tickets = new CallResult<>();
        new TicketHttpClient(url, token, tickets).getTicketData();
        // The ticket list is expected to hold exactly one ticket before the check-in decode.
        assertEquals(1, tickets.ok().size());
        NanogridDecoder ticket = new NanogridDecoder();
        ticket.setBase64String(qr("20000001"));
        CallResult<TicketNanogridDecoder> checkIn = new CallResult<>();
        new TicketNanogridDecoderHttpClient(url, token, checkIn).decode(ticket);
        assertTrue(checkIn.ok().getQrcodeText().startsWith("Demo Concert, Evening show, Demo Arena"));
    }

    @Test
    public void mailAndSms() throws Exception {
        MailMessageModel mail = new MailMessageModel();
        // Both recipients go in one comma-separated string.
        mail.setTo("ops@example.com, qa@example.com");
        mail.setSubject("Decode server alarm");
        mail.setContent("Decoder latency above 5 s");
        CallResult<String> mailed = new CallResult<>();
        // The mail client uses the server's "/monitor" path and a mail token, and the server
        // records the subject it received.
        new MailHttpClient(server.baseUrl() + "/monitor", "s2i-demo-mail-token", mailed).mailSend(mail);
        mailed.ok();
        assertEquals("Decode server alarm", server.received("mail").get(0).get("subject").getAsString());

        CallResult<String> texted = new CallResult<>();
        SMSHttpClient sms = new SMSHttpClient(server.baseUrl() + "/sms", "s2i-demo-sms", "s2i-demo-sms-password", texted);
        // send returns true when the comma-separated numbers are accepted, and the callback text
        // carries the XML success status.
        assertTrue(sms.send("13800138000,13900139000", "Your code is 1234"));
        assertTrue(texted.ok().contains("<returnstatus>Success</returnstatus>"));
        // The second recorded SMS holds the message with a bracketed prefix ahead of the text that
        // was sent.
        assertEquals("【示例公司】Your code is 1234", server.received("sms").get(1).get("content").getAsString());
        // An input that is not a phone number list makes send return false.
        assertFalse(sms.send("12345", "not a number"));
    }

    @Test
    public void accountApiLogsIn() throws Exception {
        // The account API runs synchronously against the server's "/local" path.
        ApiHttpClient api = new ApiHttpClient(server.baseUrl() + "/local");
        // getVersion returns a map-shaped value whose "version" entry is read.
        assertEquals("1.0.0", ((Map<?, ?>) api.getVersion()).get("version"));
        LoginModel login = new LoginModel();
        login.setDeviceId("device-1");
        login.setUsername("demo_admin");
        login.setPassword("admin123");
        // As on the trace platform, a one-time code is fetched before login and placed in the
        // login model.
        login.setCode(api.getCode().getCode());
        // The chain runs login, then token, then validate, then user, so the validated user must
        // be the one that logged in.
        assertEquals("demo_admin", api.validateToken(api.userLogin(login).getToken()).getUsername());
    }

    /** One call of the texture-sample client as the app builds it (EPIC_USER_TOKEN). */
    private static <T> CallResult<T> epic(BiConsumer<EpicHttpClient, CallResult<T>> call) {
        // Builds the client the way the app does, through AbsVolleyNewPostRequest with this
        // CallResult, then runs the given call; the caller reads the outcome with ok().
        CallResult<T> r = new CallResult<>();
        call.accept(new AbsVolleyNewPostRequest().getEpicHttpClient(r), r);
        return r;
    }

    @Test
    public void textureSamplesOfTheLoggedInUser() throws Exception {
        // The token must be in config before any texture-sample client is built, since those
        // clients are built with EPIC_USER_TOKEN.
        GlobInfo.setConfigValue("EPIC_USER_TOKEN", mainUserToken());
        EpicCollection sample = new EpicCollection();
        sample.setNanogridId(1L);
        sample.setName("batch A");
        sample.setBase64String(qr("10000001"));
        // A sample under nanogrid 1 is collected first, so the group list for "1" then holds
        // exactly one entry.
        epic((c, r) -> c.epicCollection(sample)).ok();
        // The type witness fixes T, because the lambda alone does not tell the compiler what the
        // CallResult holds.
        assertEquals(1, PartnerClientsTest.<List<?>>epic((c, r) -> c.epicGroupList("1")).ok().size());

        EpicSampleInfo rule = new EpicSampleInfo();
        rule.setId(1L);
        rule.setThreshold(0.9);
        rule.setEnable(true);
        // The setting comes back with the threshold that was sent; the 1e-9 delta allows for
        // double rounding.
        assertEquals(0.9, PartnerClientsTest.<EpicSampleInfo>epic((c, r) -> c.epicSetting(rule)).ok().getThreshold(), 1e-9);
    }

    @Test
    public void inspectionAndQrCodeUploadsOfAnInitialisedDevice() throws Exception {
        CallResult<ClientinitResponseModel> init = new CallResult<>();
        // The client-init response is parsed into the app's state with GsonParser, and that state
        // is read back from S2iClientManager.mClientInit at the end.
        new ClientInitNewRequest(10000).doClientInit(init, false);
        new GsonParser().parserResponse(init.ok());

        CallResult<String> inspected = new CallResult<>();
        new InspectionRequest(qr("10000001")).doInspectionRequest(inspected);
        // The inspection answer is JSON whose codeText must equal the QR text.
        assertEquals("10000001", JsonParser.parseString(inspected.ok()).getAsJsonObject().get("codeText").getAsString());
        // The server saw this device's UUID as the udid of the inspection.
        assertEquals(GlobInfo.getUUID(app, false),
                server.received("inspections").get(0).getAsJsonObject("uniqueDevice").get("udid").getAsString());
        CallResult<QRCodeDecode> uploaded = new CallResult<>();
        new UploadQrCodeRequest("https://example.com/q/1").doUploadQrCodeRequest(uploaded);
        // The upload answer echoes the QR text as its data.
        assertEquals("https://example.com/q/1", uploaded.ok().getData());
        // The uploaded record carries the first software version from the client init parsed
        // above.
        assertEquals(S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().get(0).getVersion(),
                server.received("qrcodedecodes").get(0).getAsJsonObject("softwareVersion").get("version").getAsString());
    }
}
