/*
 * Walks the app's screens in the order the app opens them. run starts the stub server and opens
 * the splash activity. It then asks nextStarted for the intent the front activity fired, builds
 * that activity from the intent and hands it to show. The loop ends the first time no activity
 * starts within 5000 ms, and the server is stopped on every exit. show idles the main looper,
 * prints the view tree through printTexts and draws the decor view into a PNG.
 */
package com.selvara.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selvara.s2ioem.activity.S2iSplashScreenActivity;
import com.selvara.stub.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app the way Android would, under Robolectric (its host here): the application class, then the
 * manifest's launcher activity, with the stand-in backend running. It lets the splash timer run, follows the
 * screens the app opens by itself, and for each prints its visible texts and buttons and writes a PNG of it
 * to target/screens. Run: mvn -B test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void run() throws Exception {
        // The port comes from the stub.port system property, or 18080 when it is unset.
        StubServer server = StubServer.start(Integer.getInteger("stub.port", 18080));
        try {
            Activity front = Robolectric.buildActivity(S2iSplashScreenActivity.class).setup().get();
            show(front);
            Intent next;
            while ((next = nextStarted(front, 5000)) != null) {
                // The target class is loaded by name from the intent's component, so the intent
                // must name its component explicitly.
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // The new activity is built with the started intent, so it sees the extras the
                // previous screen put in it.
                front = Robolectric.buildActivity(type, next).setup().get();
                show(front);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Polls every 50 ms until an activity has been started or the wait runs out, and returns null
     * on timeout. Idling the main looper between checks lets posted work, such as a timer
     * callback, run and start the next screen.
     */
    private static Intent nextStarted(Activity from, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return next;
    }

    private static void show(Activity activity) throws Exception {
        // Idling first lets work posted during setup run before the screen is read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        System.out.println("== screen in front: " + activity.getClass().getName());
        printTexts(root);
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, dm.widthPixels, dm.heightPixels);
        Bitmap bitmap = Bitmap.createBitmap(dm.widthPixels, dm.heightPixels, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Pictures are named by simple class name, so a second visit to the same activity
        // overwrites its picture.
        File png = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // INVISIBLE and GONE both stop the walk, so the whole subtree is left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view instanceof Button ? "[button] " : "";
            System.out.println("   " + kind + ((TextView) view).getText());
        } else if (view instanceof Button || (view.isClickable() && !(view instanceof ViewGroup))) {
            System.out.println("   [button] " + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
