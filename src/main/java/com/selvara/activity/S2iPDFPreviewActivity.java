/*
 * Downloads a PDF from the URL passed in the PDF_LINK extra using the shared OkHttp client, and
 * renders it in a PDFView. The request runs asynchronously. A network failure or an empty body is
 * only logged. On success, the response's byte stream is handed to the view on the UI thread.
 */
package com.selvara.activity;

import android.os.Bundle;

import com.S2i.s2i.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.selvara.okhttp.base.OkHttpUtil;
import com.selvara.util.RLog;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class S2iPDFPreviewActivity extends AbsBaseActivity {
    /**
     * Callers must put the PDF URL under this extra key.
     */
    public static final String PDF_LINK = "pdfLink";
    private static final String TAG = "S2iPDFPreviewActivity";
    private PDFView mPdfView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_s2i_pdf_preview);
        enableBackBtn();
        // PDF预览title
        String title = getString(R.string.e_file);
        setCustomTitle(title);
        initPdf();
    }

    private void initPdf() {
        mPdfView = findViewById(R.id.pdf_preview_view);

        // 网络请求获取pdf
        OkHttpClient okHttpClient = OkHttpUtil.getInstance().getOkHttpClient();
        String pdfLink = getIntent().getStringExtra(PDF_LINK);
        // OkHttp rejects a null or unparsable link here by throwing, so no request is made in that
        // case.
        Request request = new Request.Builder().url(pdfLink).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                RLog.e(TAG, "下载失败");
            }

            @Override
            public void onResponse(Call call, Response response) {
                ResponseBody responseBody = response.body();
                if (null == responseBody) {
                    RLog.e(TAG, "body为空");
                    return;
                }
                InputStream inputStream = responseBody.byteStream();
                // The body stream is not closed here; the PDFView reads it during load(), which is
                // posted to the main thread.
                runOnUiThread(() -> mPdfView.fromStream(inputStream)
                    .onError(throwable -> RLog.e(TAG, throwable.getMessage()))
                    .load());
            }
        });

    }
}
