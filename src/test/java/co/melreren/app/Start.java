package co.melreren.app;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backendstub.BackendServer;
import co.quadano.sdk.ShareGApplication;

/**
 * The program's start (README): MainActivity under Robolectric, the host here, with the backend
 * stand-in on this machine. Prints the visible texts of the screen it reaches and writes a
 * screenshot to target/start-screen.png. Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class Start {
    static {
        // Set when the class loads, before any test method runs, so the backend's URL is already
        // in place when the app reads the property.
        try {
            System.setProperty(ShareGApplication.BACKEND_PROPERTY, BackendServer.start(0).url());
        } catch (java.io.IOException e) {
            // A static initializer cannot throw the checked IOException, so it is wrapped. The
            // class then fails to load and no test runs.
            throw new ExceptionInInitializerError(e);
        }
    }

    @Test
    public void start() throws Exception {
        AppDriver.signApp();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // 60 × 50 ms is three seconds. idleFor only advances the paused main looper's clock, so
        // the real sleep gives background network threads wall-clock time to answer.
        for (int i = 0; i < 60; i++) { // three seconds of the main looper, with the network calls it waits for
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== Visible texts of the screen MainActivity reached:");
        printTexts(root);
        // The size comes from the laid-out decor view, which the w411dp-h891dp qualifier fixes.
        // createBitmap refuses a zero width or height.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        File png = new File(System.getProperty("user.dir"), "target/start-screen.png");
        // Creates target/ if it is missing, so the output stream can open the file.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + png);
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so hidden subtrees are
        // skipped whole.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
