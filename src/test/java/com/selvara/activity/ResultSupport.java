package com.selvara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemInfoData;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.main.S2iClientManager;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.net.GsonParser;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.presenter.S2iHistoryPresenter;
import com.selvara.s2idetect.SlaviDetectResult;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.greenrobot.eventbus.EventBus;
import org.junit.rules.ExternalResource;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

/** Steps shared by the result, trace and history tests: the camera screen sending its picture, and the result screens. */
final class ResultSupport {

    private static final Map<Activity, ActivityController<?>> OPEN = new LinkedHashMap<>();

    private ResultSupport() {
    }

    /** The stand-in backend during a test (and an empty scan history); the screens the test opened are left after it. */
    static final class Backend extends ExternalResource {
        StubServer server;

        @Override
        protected void before() throws IOException {
            server = AppTestSupport.startServer();
            clearHistory();
        }

        @Override
        protected void after() {
            closeAll();
            server.stop();
        }
    }

    /** No screen subscribed, as in a new process (Robolectric keeps EventBus.getDefault() from test to test). */
    static void freshEventBus() {
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
    }

    /** The user leaves every screen the test opened. */
    static void closeAll() {
        List<ActivityController<?>> open = new ArrayList<>(OPEN.values());
        OPEN.clear();
        for (int i = open.size() - 1; i >= 0; i--) {
            if (!open.get(i).get().isDestroyed()) {
                open.get(i).pause().stop().destroy();
            }
        }
    }

    /** The camera screen as the app opens it, once its own clientinit has answered. */
    static S2iCameraActivity camera() throws Exception {
        freshEventBus();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        // the app opens the camera screen once the client is initialised (the initialise screen's clientinit)
        S2iClientManager.mClientInit = null;
        new ClientInitNewRequest().doClientInit(new HttpClientCallback<ClientinitResponseModel>() {
            @Override
            public void onSuccess(ClientinitResponseModel response) {
                new GsonParser().parserResponse(response);
            }

            @Override
            public void onFailure(int statusCode, String errorMessage) {
            }
        }, false);
        assertTrue(AppTestSupport.waitUntil(() -> S2iClientManager.mClientInit != null, 5000));
        ActivityController<S2iCameraActivity> camera = Robolectric.buildActivity(S2iCameraActivity.class).setup();
        OPEN.put(camera.get(), camera);
        AppTestSupport.waitUntil(() -> S2iClientManager.runningRequestQueue.isEmpty(), 5000);
        return camera.get();
    }

    /** Empties the scan history. */
    static void clearHistory() {
        S2iHistoryPresenter history = new S2iHistoryPresenter();
        for (S2iShowHistoryDto row : history.getAllHistoryData()) {
            history.delHistoryDataById(row);
        }
    }

    /** The picture the camera uploads: a QR code naming the stand-in's product (or nothing it knows). */
    static String picture(String code) {
        return Base64.encodeToString(StubServer.qrImage(code), Base64.NO_WRAP);
    }

    /** The camera sends the picture to the nanogrid decoder as after a detection; returns the screen it opens, or null. */
    static Intent scan(S2iCameraActivity camera, String code) throws InterruptedException {
        camera.getPdtDec(picture(code), new SlaviDetectResult(), 0f, null, null, null, true);
        return AppTestSupport.nextStarted(camera, 5000);
    }

    /** The camera sends the picture to the datagrid decoder, as in its document modes (shooting mode 8). */
    static Intent scanDocument(S2iCameraActivity camera, String code) throws InterruptedException {
        camera.getPdtDec(picture(code), new SlaviDetectResult(), 0f, null, null, "", 8, 1);
        return AppTestSupport.nextStarted(camera, 5000);
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertNotNull("no screen was opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        AppTestSupport.idle();
        OPEN.put(controller.get(), controller);
        return controller.get();
    }

    /** The screen as Android rebuilds it after a rotation. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T rotate(T activity) {
        ActivityController<T> controller = ((ActivityController<T>) OPEN.remove(activity)).recreate();
        AppTestSupport.idle();
        OPEN.put(controller.get(), controller);
        return controller.get();
    }

    /** The user leaves the screen (back): it is paused, stopped and destroyed. */
    static void close(Activity activity) {
        OPEN.remove(activity).pause().stop().destroy();
        AppTestSupport.idle();
    }

    /** The rows of the screen's result list. */
    @SuppressWarnings("unchecked")
    static List<MultiItemEntity> rows(Activity activity, int listId) {
        RecyclerView rv = activity.findViewById(listId);
        return new ArrayList<>(((BaseQuickAdapter<MultiItemEntity, ?>) rv.getAdapter()).getData());
    }

    /**
     * Scrolls the list to the row and taps the row's child view. The tap is handed to the screen's item-child
     * listener as BaseRecyclerViewAdapterHelper hands it on: the library's own click handler calls
     * ViewHolder.getBindingAdapterPosition, which the RecyclerView 1.1.0 of this build lacks
     * (NoSuchMethodError), so View.performClick can't be used on these rows here.
     */
    static void tapInRow(Activity activity, int listId, int position, int viewId) {
        RecyclerView rv = activity.findViewById(listId);
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = ((LinearLayoutManager) rv.getLayoutManager()).findViewByPosition(position);
        assertNotNull("row " + position + " is not shown", row);
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) rv.getAdapter();
        assertNotNull(adapter.getOnItemChildClickListener());
        assertTrue(adapter.getChildClickViewIds().contains(viewId));
        adapter.getOnItemChildClickListener().onItemChildClick(adapter, row.findViewById(viewId), position);
    }

    static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T t = find(group.getChildAt(i), type);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The texts of the description and info rows. */
    static List<String> texts(List<MultiItemEntity> rows) {
        List<String> texts = new ArrayList<>();
        for (MultiItemEntity row : rows) {
            if (row instanceof TraceItemDescriptionData) {
                texts.add(((TraceItemDescriptionData) row).getContent());
            } else if (row instanceof TraceItemInfoData) {
                texts.add(((TraceItemInfoData) row).getValue());
            }
        }
        return texts;
    }

    static <T> T first(List<?> rows, Class<T> type) {
        for (Object row : rows) {
            if (type.isInstance(row)) {
                return type.cast(row);
            }
        }
        return null;
    }

    static byte[] get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
