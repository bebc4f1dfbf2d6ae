/*
 * Base for this app's screens. It applies the stored language when the context is attached, at
 * creation and on each resume after the first pause, keeps the window flag and volume stream set,
 * and colors the status bar and title bar from GlobInfo's theme values. It also drains
 * S2iClientManager.runningRequestQueue, a queue shared by all screens, cancelling each entry's
 * three HTTP clients. Requests are added to that queue before they start, so the drain can reach
 * them. The activity itself is the HttpClientCallback handed to the client-init request it starts.
 */
package com.selvara.activity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.S2i.s2i.R;
import com.githang.statusbar.StatusBarCompat;
import com.selvara.main.S2iClientManager;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.net.GsonParser;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.RLog;

import java.util.Objects;

public abstract class AbsBaseActivity extends AppCompatActivity implements HttpClientCallback {
    private static final String TAG = "AbsBaseActivity";
    /**
     * Starts true because onCreate has just applied the language. onPause sets it false and
     * nothing sets it back, so every resume after the first pause applies the language again.
     */
    private boolean isLanguageSet = true;
    protected boolean windowFeature = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GlobInfo.setLanguage(this);
        Window window = getWindow();
        window.addFlags(128);
        setVolumeControlStream(3);
        // The status bar takes the title background color, and its dark flag comes from
        // ImageUtil.isDark on the title text color. Color.parseColor throws
        // IllegalArgumentException on a string it cannot parse, and nothing here catches it.
        StatusBarCompat.setStatusBarColor(this, Color.parseColor(GlobInfo.getTitleColor(S2iClientManager.ThisApplication)), ImageUtil.isDark(Color.parseColor(GlobInfo.getTitleTextColor(S2iClientManager.ThisApplication))));
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!this.isLanguageSet) {
            GlobInfo.setLanguage(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.isLanguageSet = false;
        // A finishing screen cancels the queue here, before the next screen starts its requests.
        if (isFinishing()) {
            removeRequest();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // attachBaseContext runs before onCreate, so the language is applied to the incoming
        // context before super attaches it.
        GlobInfo.setLanguage(newBase);
        super.attachBaseContext(newBase);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The queue is shared, so this cancels every queued request, not only this screen's
        // requests. A finishing screen did so in onPause already; one destroyed later, behind the
        // next screen, would cancel that screen's requests.
        if (!isFinishing()) {
            removeRequest();
        }
    }

    public void removeRequest() {
        if (S2iClientManager.runningRequestQueue != null && !S2iClientManager.runningRequestQueue.isEmpty()) {
            // Each pass cancels the head entry's non-null clients and removes that entry, so the
            // loop ends when the queue is empty. An entry whose three clients are all null is
            // simply removed.
            while (S2iClientManager.runningRequestQueue.iterator().hasNext()) {
                if (S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient() != null) {
                    S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient().cancelAll();
                }
                if (S2iClientManager.runningRequestQueue.getFirst().getAndroidHttpClient() != null) {
                    S2iClientManager.runningRequestQueue.getFirst().getAndroidHttpClient().cancelAll();
                }
                if (S2iClientManager.runningRequestQueue.getFirst().getNanogridApiHtttpClient() != null) {
                    S2iClientManager.runningRequestQueue.getFirst().getNanogridApiHtttpClient().cancelAll();
                }
                S2iClientManager.runningRequestQueue.removeFirst();
            }
        }
    }

    protected void setCustomTitle(String title) {
        TextView titleView = findViewById(R.id.navigation_title_default);
        if (titleView != null) {
            titleView.setBackgroundColor(Color.parseColor(GlobInfo.getTitleColor(S2iClientManager.ThisApplication)));
            titleView.setTextColor(Color.parseColor(GlobInfo.getTitleTextColor(S2iClientManager.ThisApplication)));
            titleView.setTextSize(1, GlobInfo.getTitleTextSize(S2iClientManager.ThisApplication));
            titleView.setText(title);
        }
    }

    protected void enableBackBtn() {
        ImageButton backBtn = findViewById(R.id.navigation_btn_back);
        if (backBtn != null) {
            // The listener is attached before the tint step. A color that fails to parse still
            // leaves a working back button showing the untinted image, and the exception is only
            // printed.
            backBtn.setOnClickListener(v -> {
                removeRequest();
                finish();
            });
            try {
                int color = Color.parseColor(GlobInfo.getTitleTextColor(S2iClientManager.ThisApplication));
                Drawable backDrawable = ContextCompat.getDrawable(this, R.drawable.back);
                if (backDrawable != null) {
                    // mutate() gives this wrapper its own state, so tinting it does not recolor
                    // other uses of the same back drawable.
                    Drawable backDrawableWrapper = DrawableCompat.wrap(backDrawable).mutate();
                    DrawableCompat.setTint(backDrawableWrapper, color);
                    backBtn.setImageDrawable(backDrawableWrapper);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requires both the back button and the back drawable. requireNonNull throws
     * NullPointerException when the drawable is missing, and there is no null check on the button.
     */
    protected void setBackButtonColor(int color) {
        ImageButton backBtn = findViewById(R.id.navigation_btn_back);
        Drawable backDrawable = ContextCompat.getDrawable(this, R.drawable.back);
        Objects.requireNonNull(backDrawable);
        Drawable backDrawableWrapper = DrawableCompat.wrap(backDrawable).mutate();
        DrawableCompat.setTint(backDrawableWrapper, color);
        backBtn.setImageDrawable(backDrawableWrapper);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    protected void doClientInitRequest() {
        ClientInitNewRequest clientInitNewRequest = new ClientInitNewRequest();
        // Queued before the request starts, so a drain in removeRequest or onSuccess can cancel
        // it. The activity itself, an HttpClientCallback, is passed to doClientInit.
        S2iClientManager.runningRequestQueue.add(clientInitNewRequest);
        clientInitNewRequest.doClientInit(this, false);
    }

    @Override
    public void onSuccess(Object response) {
        // Clears the whole queue and cancels each entry's clients.
        while (S2iClientManager.runningRequestQueue.iterator().hasNext()) {
            if (S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient() != null) {
                S2iClientManager.runningRequestQueue.getFirst().getNanogridHttpClient().cancelAll();
            }
            if (S2iClientManager.runningRequestQueue.getFirst().getAndroidHttpClient() != null) {
                S2iClientManager.runningRequestQueue.getFirst().getAndroidHttpClient().cancelAll();
            }
            if (S2iClientManager.runningRequestQueue.getFirst().getNanogridApiHtttpClient() != null) {
                S2iClientManager.runningRequestQueue.getFirst().getNanogridApiHtttpClient().cancelAll();
            }
            S2iClientManager.runningRequestQueue.removeFirst();
        }
        // The response must be a ClientinitResponseModel, or the cast throws ClassCastException.
        // Its device's two camera features go to Constants.isCameraUploaded before GsonParser
        // processes the same model.
        ClientinitResponseModel clientinitResponseModel = (ClientinitResponseModel) response;
        Constants.isCameraUploaded(clientinitResponseModel.getUniqueDevice().getDevice().getCamera1Feature(), clientinitResponseModel.getUniqueDevice().getDevice().getCamera2Feature());
        new GsonParser().parserResponse((ClientinitResponseModel) response);
    }

    @Override
    public void onFailure(int statusCode, String errorInfo) {
        RLog.e(TAG, "第一次发送clientInit失败");
        // Records the failure under the "clientinit" label with the status code and the error
        // text.
        GlobInfo.recordErrorMessage(this, "clientinit", statusCode, errorInfo);
    }
}
