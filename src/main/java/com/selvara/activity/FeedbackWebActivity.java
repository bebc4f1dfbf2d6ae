/*
 * Shows the feedback web page for one decode result and lets the page's file input take a photo.
 * The page's file-chooser request stores its callback and launches the camera, which writes to a
 * fixed file. onActivityResult then hands the photo's URI back to the page. Each path through
 * onActivityResult, and a file that cannot be created, answers the stored callback and clears it.
 */
package com.selvara.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.selvara.provider.S2iModuleProvider;

import java.io.File;
import java.io.IOException;

/*
 * FeedbackWebActivity is activity for feedback.
 */
public class FeedbackWebActivity extends S2iWebViewActivity {
    public static final String DECODE_ID = "decodeId";
    private static final int FILE_CAMERA_RESULT_CODE = 129;
    private static final int FILE_CHOOSER_RESULT_CODE = 128;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private Uri uri;


    @Override
    protected void appendSuffix() {
        // A missing extra gives 0. The id is appended as text, so a base URL "X" with id 42
        // becomes "X42".
        int decodeId = getIntent().getIntExtra(DECODE_ID, 0);
        webSiteUrl += decodeId;
    }

    @Override
    protected void init() {
        super.init();
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                capture();
                // Returning true tells the WebView that the app will deliver the result through
                // filePathCallback itself.
                return true;
            }
        });
    }

    private void capture() {
        Intent intent;
        intent = new Intent("android.media.action.IMAGE_CAPTURE");
        String fileName = "feedback.jpg";
        // The camera is pointed at the same file name on every capture.
        String imageFilePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES) + File.separator + fileName;
        File imageFile = new File(imageFilePath);
        if (!imageFile.exists()) {
            try {
                boolean create = imageFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                // If the file cannot be created, the camera is not launched and the page gets null.
                if (null != uploadMessageAboveL) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
                return;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = S2iModuleProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", imageFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(imageFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, FILE_CAMERA_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == RESULT_OK) {
            Uri[] results;
            if (requestCode == FILE_CAMERA_RESULT_CODE) {
                if (intent == null || intent.getData() == null) {
                    // Camera apps given EXTRA_OUTPUT may return no data, so the URI saved in
                    // capture is used instead.
                    results = new Uri[]{uri};
                } else {
                    results = new Uri[]{intent.getData()};
                }
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
            } else if (requestCode == FILE_CHOOSER_RESULT_CODE) {
                if (intent == null) {
                    results = new Uri[]{uri};
                } else {
                    results = new Uri[]{intent.getData()};
                }
                uploadMessageAboveL.onReceiveValue(results);
                uploadMessageAboveL = null;
            } else {
                if (null != uploadMessageAboveL) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }
        } else {
            // A cancelled camera answers null, which tells the page that no file was picked.
            if (null != uploadMessageAboveL) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            }
        }
    }

}
