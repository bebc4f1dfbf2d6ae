/*
 * Robolectric tests of the document, contract and PDF preview result screens, run on a 360 x 1600
 * dp screen set by the Config qualifier. A ResultSupport.Backend rule provides the server, and
 * setUp gets a camera screen from ResultSupport. Each test scans or sends a code through that
 * camera, takes the intent the camera starts, and opens the matching result screen with
 * ResultSupport.open. It then reads rows or text from that screen.
 */
package com.selvara.activity;

import static com.selvara.activity.ResultSupport.first;
import static com.selvara.activity.ResultSupport.open;
import static com.selvara.activity.ResultSupport.rows;
import static com.selvara.activity.ResultSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.okhttp.android.base.model.DocumentDetail;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.GlobInfo;
import com.selvara.s2idetect.SlaviDetectResult;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Document results, contract and its PDF preview, as the camera screen opens them after the stand-in's answers. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DocumentResultTest {

    /**
     * As a JUnit rule the backend is set up before and taken down after each test; its server also
     * supplies the base URL the checks compare with.
     */
    @Rule
    public final ResultSupport.Backend backend = new ResultSupport.Backend();
    private S2iCameraActivity camera;

    @Before
    public void setUp() throws Exception {
        camera = ResultSupport.camera();
    }

    @Test
    public void documentCodeShowsItsTextAndAnUnknownCodeTheFailure() throws Exception {
        // Code 10000010 is a document code on the server; its trace rows carry the texts listed
        // below, and a block chain row carries the data hash.
        S2iDocSuccessActivity doc = open(S2iDocSuccessActivity.class, ResultSupport.scanDocument(camera, "10000010"));
        List<MultiItemEntity> rows = rows(doc, R.id.rv_dec_trace);
        List<String> texts = texts(rows);
        assertTrue(texts.toString(), texts.containsAll(List.of("Certificate of origin CO-2023-0010, issued to Selvara Demo Co.",
                "0001100000100010", "Selvara Demo Co.")));
        assertEquals("c0ffee00112233445566778899aabbccddeeff00112233445566778899aabbcc", first(rows, TraceItemBlockChainData.class).getDataHash());
        // The success screen is closed before the next scan, which uses the same camera.
        ResultSupport.close(doc);

        // A string that is no document code opens the failure screen, whose description row holds
        // the message asserted below.
        S2iDocFailureActivity failure = open(S2iDocFailureActivity.class, ResultSupport.scanDocument(camera, "not a document"));
        assertEquals("图片模糊，请重新扫码。如反复验证都无法成功，请联系厂家或经销商协助鉴定",
                first(rows(failure, R.id.rv_dec_trace), TraceItemDescriptionData.class).getContent());
    }

    @Test
    public void contractCodeFetchesTheDocumentAndPreviewsItsPdf() throws Exception {
        Intent intent = ResultSupport.scan(camera, "10000005");
        // The scan's intent already carries the fetched DocumentDetail under pdfDetail, with id 1.
        DocumentDetail detail = (DocumentDetail) intent.getSerializableExtra("pdfDetail");
        assertEquals(1, detail.getId());
        S2iContractDecActivity contract = open(S2iContractDecActivity.class, intent);

        String summary = ((TextView) contract.findViewById(R.id.new_dec_resultNum)).getText().toString();
        assertTrue(summary, summary.contains("CONTRACT-2023-0001"));
        assertTrue(summary, summary.contains("Demo purchase contract between Selvara Demo Co. and Demo Buyer Ltd."));
        String owner = ((TextView) contract.findViewById(R.id.new_dec_DataContent)).getText().toString();
        assertTrue(owner, owner.contains("Selvara Demo Co.") && owner.contains("contracts@example.com"));

        // The detail button starts the preview with the download link for document 1, built from
        // the server's base URL.
        contract.findViewById(R.id.new_dec_result_btn_detail).performClick();
        Intent preview = shadowOf(contract).getNextStartedActivity();
        assertEquals(backend.server.baseUrl() + "/api/documents/download/1", preview.getStringExtra(S2iPDFPreviewActivity.PDF_LINK));
        // Fetching that link returns bytes starting with %PDF, so the link reaches a PDF before
        // the preview screen is opened.
        assertEquals("%PDF", new String(ResultSupport.get(preview.getStringExtra(S2iPDFPreviewActivity.PDF_LINK)), 0, 4, "US-ASCII"));
        open(S2iPDFPreviewActivity.class, preview);
        // The preview downloads the PDF and hands it to PDFView, whose native pdfium can't load under
        // Robolectric: opening the document is as far as it gets here, and the screen reports that error.
        assertTrue(AppTestSupport.waitUntil(() -> ShadowLog.getLogsForTag("S2iPDFPreviewActivity").stream()
                .anyMatch(log -> String.valueOf(log.msg).contains("nativeOpenMemDocument")), 5000));
    }

    @Test
    public void contractWhoseDocumentCantBeFetchedLeavesTheCameraScanning() throws Exception {
        GlobInfo.setLatitude(22.54);
        GlobInfo.setLongitude(114.05);
        // DOC_SERVER points at a path with no documents, so fetching the contract's document
        // fails.
        GlobInfo.setConfigValue("DOC_SERVER", backend.server.baseUrl() + "/no-documents-here");
        camera.onSendBtn(ResultSupport.picture("10000005"), new SlaviDetectResult(), null, null, false, null, 1, true);
        // m_bIsSendThread going false means the send has finished, and no screen may have started
        // by then.
        assertTrue("the camera still holds its upload", AppTestSupport.waitUntil(() -> !camera.m_bIsSendThread, 5000));
        assertNull(shadowOf(camera).getNextStartedActivity());

        // A second code, 10000001, then opens the decode success screen, showing the camera still
        // handles pictures after the failed fetch.
        camera.onSendBtn(ResultSupport.picture("10000001"), new SlaviDetectResult(), null, null, false, null, 1, true);
        open(S2iDecodeSuccessActivity.class, AppTestSupport.nextStarted(camera, 5000));
    }
}
