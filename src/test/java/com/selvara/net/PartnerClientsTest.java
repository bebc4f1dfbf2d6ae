package com.selvara.net;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.api.ApiHttpClient;
import com.selvara.okhttp.api.model.LoginModel;
import com.selvara.okhttp.datagrid.DatagridHttpClient;
import com.selvara.okhttp.datagrid.model.DecoderRequest;
import com.selvara.okhttp.datagrid.model.DecoderResponse;
import com.selvara.okhttp.datagrid.model.EncoderRequest;
import com.selvara.okhttp.datagrid.model.EncoderResponse;
import com.selvara.okhttp.idcards.IdCardDatagridDecoderHttpClient;
import com.selvara.okhttp.idcards.IdCardNanogridDecoderHttpClient;
import com.selvara.okhttp.idcode.IDcodeCategoryHttpClientSync;
import com.selvara.okhttp.idcode.IDcodeCompanyInfoHttpClientSync;
import com.selvara.okhttp.idcode.IDcodeUnitHttpClientSync;
import com.selvara.okhttp.idcode.IDcodeUpLoadHttpClientSync;
import com.selvara.okhttp.idcode.model.BaseEntity;
import com.selvara.okhttp.idcode.model.CodeFileParamModel;
import com.selvara.okhttp.idcode.model.CodeListParamModel;
import com.selvara.okhttp.idcode.model.FixedLengthParamModel;
import com.selvara.okhttp.idcode.model.OrganUnitParam;
import com.selvara.okhttp.idcode.model.UploadCodeParamModel;
import com.selvara.okhttp.monitor.MailHttpClient;
import com.selvara.okhttp.monitor.model.MailMessageModel;
import com.selvara.okhttp.nanogrid.epic.EpicHttpClient;
import com.selvara.okhttp.nanogrid.epic.model.EpicCollection;
import com.selvara.okhttp.nanogrid.epic.model.EpicGroupEnable;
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
import com.selvara.okhttp.trace.model.TraceNumberSharingRequest;
import com.selvara.okhttp.trace.model.TraceNumberSharingResponse;
import com.selvara.okhttp.trace.model.TraceWarehousing;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.testing.CallResult;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The partner service clients (trace platform, code registry, datagrid coder, identity-card and ticket
 * decoders, texture samples, inspections, mail, SMS, local account API) against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerClientsTest {
    private static final String COMPANY = "MA.156.M0.100001";
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppTestSupport.startServer();
        GlobInfo.setConfigValue("USER_TOKEN", "");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String qr(String text) {
        return Base64.getEncoder().encodeToString(StubServer.qrImage(text));
    }

    private static String mainUserToken() throws InterruptedException {
        Login login = new Login();
        login.setUsername("demo_admin");
        login.setPassword("admin123");
        CallResult<Login> r = new CallResult<>();
        new UserLoginRequest(login).login(r);
        return r.ok().getToken();
    }

    private String traceBase() {
        return NetUtil.getTraceServer() + "/api";
    }

    /** Logs in to the trace platform with a one-time login code, as TraceHttpClient's callers do. */
    private String traceToken() throws InterruptedException {
        CallResult<TraceLoginCode> code = new CallResult<>();
        new TraceHttpClient(traceBase(), code).getLoginCode();
        TraceLogin login = new TraceLogin();
        login.setUsername("trace_producer");
        login.setPassword("trace123");
        login.setCode(code.ok().getCode());
        CallResult<TraceLoginResponse> r = new CallResult<>();
        new TraceHttpClient(traceBase(), r).traceLogin(login);
        assertEquals("trace_producer", r.ok().getUser().getUsername());
        return r.value.getToken();
    }

    @Test
    public void tracePlatformDeliversAndAConsumerScanFindsTheCrossRegionSale() throws Exception {
        String token = traceToken();
        assertEquals("trace_producer", new TraceHttpClient(traceBase()).getSyncValidateToken(token).getUsername());
        TraceWarehousing out = new TraceWarehousing();
        out.setTraceNumbers(Arrays.asList("T2023040000017"));
        out.setDealerId(3L);
        out.setProvince("Zhejiang");
        CallResult<Object> delivered = new CallResult<>();
        new TraceHttpClient(traceBase(), token, delivered).warehouseOut(out);
        delivered.ok();

        // Delivered to the Beijing dealer, scanned in Guangdong.
        TraceNumberSharingRequest scan = new TraceNumberSharingRequest();
        scan.setScanSerialNumberType(1);
        scan.setSerialNumber("T2023040000017");
        scan.setProvince("Guangdong");
        TraceNumberSharingResponse shared = new TraceHttpClient(traceBase()).traceNumberWebSync(scan);
        assertEquals(1, shared.getTraceTransregionalModel().getCode());
        assertEquals("Demo Traceable Tea", shared.getTraceNumber().getProductName());

        CallResult<List<TraceNumberRecord>> records = new CallResult<>();
        new TraceHttpClient(traceBase(), token, records).getTraceNumberRecordsByTraceNumber("T2023040000017");
        assertEquals(2, records.ok().size());
        assertEquals("Delivered to dealer", records.value.get(0).getTraceNumberStatus().getName());
        assertEquals("trace_producer", records.value.get(0).getWonUser().getUsername());
        assertEquals(6, records.value.get(1).getTraceNumberStatus().getId());
    }

    @Test
    public void tracePlatformRefusals() throws Exception {
        TraceLogin login = new TraceLogin();
        login.setUsername("trace_producer");
        login.setPassword("trace123");
        login.setCode("no-such-code");
        CallResult<TraceLoginResponse> r = new CallResult<>();
        new TraceHttpClient(traceBase(), r).traceLogin(login);
        assertEquals(421, r.failure());
        CallResult<Object> anonymous = new CallResult<>();
        new TraceHttpClient(traceBase(), anonymous).getTraceNumber("T2023040000016");
        assertEquals(401, anonymous.failure());
        assertNull(new TraceHttpClient(traceBase()).getSyncValidateToken("not-a-token"));
    }

    @Test
    public void codeRegistryRegistersACompanyAndGeneratesCodes() throws Exception {
        CallResult<BaseEntity> sent = new CallResult<>();
        new IDcodeCompanyInfoHttpClientSync(sent).verifycodeSend("13700137001");
        assertEquals(1, sent.ok().result_code);
        OrganUnitParam reg = new OrganUnitParam();
        reg.setLoginName("new_company");
        reg.setLoginPassword("secret1");
        reg.setOrganunitName("New Tea Co.");
        reg.setLinkphone("13700137001");
        reg.setSmsVerifyCode(server.idcodeSmsCode("13700137001"));
        reg.setProvinceId(44);
        reg.setCityId(4403);
        reg.setAreaId(440305);
        reg.setCode(1);
        assertEquals(1, ((BaseEntity) new IDcodeCompanyInfoHttpClientSync().reg(reg)).result_code);
        assertEquals("New Tea Co.", server.idcodeCompany("MA.156.M0.100002").get("organunit_name").getAsString());

        IDcodeUpLoadHttpClientSync upload = new IDcodeUpLoadHttpClientSync();
        CodeListParamModel list = new CodeListParamModel();
        list.setCompanyIdcode(COMPANY);
        list.setCategoryRegId("11");
        list.setCodeListstr("A1,A2");
        assertEquals(1, ((BaseEntity) upload.codeList(list)).result_code);
        File file = File.createTempFile("codes", ".txt");
        Files.write(file.toPath(), "B1\nB2\nB3\n".getBytes(StandardCharsets.UTF_8));
        CodeFileParamModel codeFile = new CodeFileParamModel();
        codeFile.setCompanyIdcode(COMPANY);
        codeFile.setCategoryRegId("11");
        codeFile.setCodeFile(file.getPath());
        assertEquals(1, upload.codeFile(codeFile).result_code);
        FixedLengthParamModel fixed = new FixedLengthParamModel();
        fixed.setCompanyIdcode(COMPANY);
        fixed.setCategoryRegId("11");
        fixed.setPrefixStr("T");
        fixed.setStartNum(8L);
        fixed.setEndNum(10L);
        fixed.setLength(5);
        assertEquals(1, ((BaseEntity) upload.fixedLength(fixed)).result_code);
        JsonObject company = server.idcodeCompany(COMPANY);
        assertEquals("[\"T0008\",\"T0009\",\"T0010\"]",
                company.getAsJsonArray("uploads").get(2).getAsJsonObject().get("codes").toString());

        UploadCodeParamModel generate = new UploadCodeParamModel();
        generate.setCompanyIdcode(COMPANY);
        generate.setUploadcodeId(company.getAsJsonArray("uploads").get(1).getAsJsonObject().get("uploadcode_id").getAsString());
        generate.setCodeType("1");
        assertEquals(1, ((BaseEntity) upload.uploadCodeSync(generate)).result_code);
        assertEquals("MA.156.M0.100001.11.B3", server.idcodeCompany(COMPANY).getAsJsonArray("uploads").get(1)
                .getAsJsonObject().getAsJsonArray("idcodes").get(2).getAsString());

        CallResult<BaseEntity> categories = new CallResult<>();
        new IDcodeCategoryHttpClientSync(categories).industryCategory();
        assertEquals(1, categories.ok().result_code);
    }

    @Test
    public void codeRegistryResultCodes() throws Exception {
        CallResult<BaseEntity> first = new CallResult<>();
        new IDcodeCompanyInfoHttpClientSync(first).verifycodeSend("13700137002");
        first.ok();
        CallResult<BaseEntity> again = new CallResult<>();
        new IDcodeCompanyInfoHttpClientSync(again).verifycodeSend("13700137002");
        assertEquals(20003, again.failure());
        assertEquals("短时间内不允许再次获取验证码", again.message);

        CallResult<BaseEntity> unknown = new CallResult<>();
        new IDcodeCompanyInfoHttpClientSync(unknown).status("MA.156.M0.999999");
        assertEquals(10003, unknown.failure());
        assertEquals(10003, ((BaseEntity) new IDcodeCompanyInfoHttpClientSync().base("MA.156.M0.999999")).result_code);

        // Without an Android application the host setting comes from GlobInfo's in-memory store.
        S2iClientManager.ThisApplication = null;
        try {
            GlobInfo.setConfigValue("IDCODE_HOST", server.baseUrl() + "/idcode");
            assertEquals(1, ((BaseEntity) new IDcodeUnitHttpClientSync().unittypes()).result_code);
        } finally {
            GlobInfo.setConfigValue("IDCODE_HOST", (String) null);
            S2iClientManager.ThisApplication = app;
        }

        UploadCodeParamModel unknownSegment = new UploadCodeParamModel();
        unknownSegment.setCompanyIdcode(COMPANY);
        unknownSegment.setUploadcodeId("1");
        unknownSegment.setCodeType("1");
        assertEquals(10006, ((BaseEntity) new IDcodeUpLoadHttpClientSync().uploadCodeSync(unknownSegment)).result_code);
    }

    @Test
    public void datagridCoderEncodesDecodesAndChecksADecodeMadeElsewhere() throws Exception {
        String base = server.baseUrl() + "/api";
        String token = GlobInfo.getWebServiceToken(app);
        String appId = GlobInfo.getPackageName(app);
        EncoderRequest encode = new EncoderRequest();
        encode.setDataText("Certificate CO-2024-0042");
        encode.setContentType(2);
        CallResult<EncoderResponse> encoded = new CallResult<>();
        new DatagridHttpClient(base, token, appId, encoded).encoder(encode);
        DecoderRequest decode = new DecoderRequest();
        decode.setBase64String(encoded.ok().getBase64String());
        CallResult<DecoderResponse> decoded = new CallResult<>();
        new DatagridHttpClient(base, token, appId, decoded).decoder(decode);
        assertEquals("Certificate CO-2024-0042", decoded.ok().getDataText());
        assertEquals(2, decoded.value.getContentType());

        DatagridDecoder elsewhere = new DatagridDecoder();
        Datagrid datagrid = new Datagrid();
        datagrid.setSerialNumber(10000010);
        datagrid.setDataText("Certificate of origin CO-2023-0010, issued to Selvara Demo Co.");
        elsewhere.setDatagrid(datagrid);
        CallResult<DatagridDecoder> checked = new CallResult<>();
        new DatagridHttpClient(base, token, appId, checked).datagridDecoders(elsewhere);
        assertEquals(2, checked.ok().getResultCode());
        assertEquals(10, checked.value.getDatagrid().getProductId().intValue());

        decode.setBase64String(qr("10000010").substring(0, 64));
        CallResult<DecoderResponse> unreadable = new CallResult<>();
        new DatagridHttpClient(base, token, appId, unreadable).decoder(decode);
        assertEquals(525, unreadable.failure());
        CallResult<Object> anonymous = new CallResult<>();
        new DatagridHttpClient(base, anonymous).textEncoding(encode);
        assertEquals(401, anonymous.failure());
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
        assertEquals(0, read.ok().getErrorCode());
        assertEquals("Name: Li Lei; Card: 110101199001011234", read.value.getQrcodeText());

        DatagridDecoder datagrid = new DatagridDecoder();
        Datagrid text = new Datagrid();
        text.setDataText("Name: Li Lei; Card: 110101199001011234");
        datagrid.setDatagrid(text);
        CallResult<DatagridDecoder> same = new CallResult<>();
        new IdCardDatagridDecoderHttpClient(url, token, (CallResult) same).datagridDecoders(2L, datagrid);
        assertEquals(2, same.ok().getResultCode());
        text.setDataText("Name: Han Meimei");
        CallResult<DatagridDecoder> other = new CallResult<>();
        new IdCardNanogridDecoderHttpClient(url, token, (CallResult) other).datagridDecoders(2L, datagrid);
        assertEquals(0, other.ok().getResultCode());

        CallResult<List<?>> tickets = new CallResult<>();
        new TicketHttpClient(url, token, tickets).getTicketData();
        assertEquals(1, tickets.ok().size());
        NanogridDecoder ticket = new NanogridDecoder();
        ticket.setBase64String(qr("20000001"));
        CallResult<TicketNanogridDecoder> checkIn = new CallResult<>();
        new TicketNanogridDecoderHttpClient(url, token, checkIn).decode(ticket);
        assertTrue(checkIn.ok().getQrcodeText().startsWith("Demo Concert, Evening show, Demo Arena"));
        ticket.setBase64String(qr("10000002"));
        CallResult<TicketNanogridDecoder> notATicket = new CallResult<>();
        new TicketNanogridDecoderHttpClient(url, token, notATicket).decode(ticket);
        assertEquals(2, notATicket.ok().getErrorCode());
        CallResult<List<?>> anonymous = new CallResult<>();
        new TicketHttpClient(url, anonymous).getTicketData();
        assertEquals(401, anonymous.failure());
    }

    @Test
    public void decoderClientsKeepTheTimeoutTheyAreGiven() throws Exception {
        HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        slow.createContext("/", ex -> {
            try {
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
                // answer at once
            }
            byte[] body = "{}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        ExecutorService threads = Executors.newFixedThreadPool(2);
        slow.setExecutor(threads);
        slow.start();
        try {
            String url = "http://127.0.0.1:" + slow.getAddress().getPort();
            IdCardNanogridDecoderHttpClient card = new IdCardNanogridDecoderHttpClient(url, 500);
            CallResult<NanogridDecoder> cardResult = new CallResult<>();
            card.setHttpClientCallback(cardResult);
            TicketNanogridDecoderHttpClient ticket = new TicketNanogridDecoderHttpClient(url, 500);
            CallResult<TicketNanogridDecoder> ticketResult = new CallResult<>();
            ticket.setHttpClientCallback(ticketResult);
            card.decode(new NanogridDecoder());
            ticket.decode(new NanogridDecoder());
            assertEquals(-1, cardResult.failure());
            assertEquals(-1, ticketResult.failure());
        } finally {
            slow.stop(0);
            threads.shutdownNow();
        }
    }

    @Test
    public void mailAndSms() throws Exception {
        MailMessageModel mail = new MailMessageModel();
        mail.setTo("ops@example.com, qa@example.com");
        mail.setSubject("Decode server alarm");
        mail.setContent("Decoder latency above 5 s");
        CallResult<String> mailed = new CallResult<>();
        new MailHttpClient(server.baseUrl() + "/monitor", "s2i-demo-mail-token", mailed).mailSend(mail);
        assertEquals("[\"ops@example.com\",\"qa@example.com\"]",
                JsonParser.parseString(mailed.ok()).getAsJsonObject().get("accepted").toString());
        assertEquals("Decode server alarm", server.received("mail").get(0).get("subject").getAsString());
        CallResult<String> refused = new CallResult<>();
        new MailHttpClient(server.baseUrl() + "/monitor", "old-token", refused).mailSend(mail);
        assertEquals(401, refused.failure());

        CallResult<String> texted = new CallResult<>();
        SMSHttpClient sms = new SMSHttpClient(server.baseUrl() + "/sms", "s2i-demo-sms", "s2i-demo-sms-password", texted);
        assertTrue(sms.send("13800138000,13900139000", "Your code is 1234"));
        assertTrue(texted.ok().contains("<returnstatus>Success</returnstatus>"));
        assertEquals(2, server.received("sms").size());
        assertEquals("【示例公司】Your code is 1234", server.received("sms").get(1).get("content").getAsString());
        assertFalse(sms.send("12345", "not a number"));
        CallResult<String> wrong = new CallResult<>();
        new SMSHttpClient(server.baseUrl() + "/sms", "s2i-demo-sms", "guess", wrong).send("13800138000", "x");
        assertTrue(wrong.ok().contains("<returnstatus>Faild</returnstatus>"));
    }

    @Test
    public void accountApiLogsInWithItsCodeOnce() throws Exception {
        ApiHttpClient api = new ApiHttpClient(server.baseUrl() + "/local");
        assertEquals("1.0.0", ((Map<?, ?>) api.getVersion()).get("version"));
        LoginModel login = new LoginModel();
        login.setDeviceId("device-1");
        login.setUsername("demo_admin");
        login.setPassword("admin123");
        login.setCode(api.getCode().getCode());
        String token = api.userLogin(login).getToken();
        assertEquals("demo_admin", api.validateToken(token).getUsername());
        try {
            api.userLogin(login);
            fail("a login code worked twice");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("421"));
        }
    }

    /** One call of the texture-sample client as the app builds it (EPIC_USER_TOKEN). */
    private static <T> CallResult<T> epic(BiConsumer<EpicHttpClient, CallResult<T>> call) {
        CallResult<T> r = new CallResult<>();
        call.accept(new AbsVolleyNewPostRequest().getEpicHttpClient(r), r);
        return r;
    }

    @Test
    public void textureSamplesOfTheLoggedInUser() throws Exception {
        assertEquals(401, PartnerClientsTest.<Object>epic((c, r) -> c.epicList()).failure());
        GlobInfo.setConfigValue("EPIC_USER_TOKEN", mainUserToken());
        EpicCollection sample = new EpicCollection();
        sample.setNanogridId(1L);
        sample.setName("batch A");
        sample.setBase64String(qr("10000001"));
        epic((c, r) -> c.epicCollection(sample)).ok();
        epic((c, r) -> c.epicCollection(sample)).ok();
        List<?> groups = PartnerClientsTest.<List<?>>epic((c, r) -> c.epicGroupList("1")).ok();
        assertEquals(1, groups.size());
        long groupId = ((Number) ((Map<?, ?>) groups.get(0)).get("id")).longValue();

        EpicGroupEnable off = new EpicGroupEnable();
        off.setGroupId(groupId);
        off.setEnable(false);
        epic((c, r) -> c.epicGroupEnable(off)).ok();
        List<?> samples = PartnerClientsTest.<List<?>>epic((c, r) -> c.epicSamplesByGroupId(String.valueOf(groupId))).ok();
        assertEquals(2, samples.size());
        assertEquals(false, ((Map<?, ?>) samples.get(1)).get("enable"));

        EpicSampleInfo rule = new EpicSampleInfo();
        rule.setId(1L);
        rule.setThreshold(0.9);
        rule.setEnable(true);
        assertEquals(0.9, PartnerClientsTest.<EpicSampleInfo>epic((c, r) -> c.epicSetting(rule)).ok().getThreshold(), 1e-9);
        epic((c, r) -> c.epicGroupDelete(String.valueOf(groupId))).ok();
        assertEquals(0, PartnerClientsTest.<List<?>>epic((c, r) -> c.epicSampleList("1")).ok().size());
    }

    @Test
    public void inspectionAndQrCodeUploadsOfAnInitialisedDevice() throws Exception {
        CallResult<QRCodeDecode> early = new CallResult<>();
        new UploadQrCodeRequest("https://example.com/q/1").doUploadQrCodeRequest(early);
        assertEquals(463, early.failure());
        CallResult<ClientinitResponseModel> init = new CallResult<>();
        new ClientInitNewRequest(10000).doClientInit(init, false);
        new GsonParser().parserResponse(init.ok());

        CallResult<String> inspected = new CallResult<>();
        new InspectionRequest(qr("10000001")).doInspectionRequest(inspected);
        assertEquals("10000001", JsonParser.parseString(inspected.ok()).getAsJsonObject().get("codeText").getAsString());
        assertEquals(GlobInfo.getUUID(app, false),
                server.received("inspections").get(0).getAsJsonObject("uniqueDevice").get("udid").getAsString());
        CallResult<QRCodeDecode> uploaded = new CallResult<>();
        new UploadQrCodeRequest("https://example.com/q/1").doUploadQrCodeRequest(uploaded);
        assertEquals("https://example.com/q/1", uploaded.ok().getData());
        assertEquals(S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().get(0).getVersion(),
                server.received("qrcodedecodes").get(0).getAsJsonObject("softwareVersion").get("version").getAsString());
    }
}
