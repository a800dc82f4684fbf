/*
 * Checks what the application's start left behind: the SDK's version log line, an
 * IntercomEventListener among CallManager's listeners and a leelen folder under the external files
 * directory. It then sets up MonitorListActivity and reads its preset fields. Native graphics mode
 * lets the decor view draw real pixels into the saved PNG.
 */
package com.garronia.tenement_sns_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garronia.tenement_sns_app.intercom.listener.IntercomEventListener;
import com.garronia.tenement_sns_app.li_lin.activity.MonitorListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import vendor.intercom.sdk.core.call.CallManager;

/**
 * The app's start: MyApp initialises the SDK, then the launcher shows its parameters. Run alone it
 * prints what the launcher shows and saves a screenshot (README).
 */
public class AppStartTest extends IntercomTestBase {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void appStartsAndLauncherShowsItsParameters() throws Exception {
        // Robolectric has already created MyApp and run onCreate, so the static instance is set.
        MyApp app = MyApp.getInstance();
        // Log tag and message must match IntercomInitializer's output exactly.
        assertTrue(ShadowLog.getLogsForTag("IntercomInitializer").stream().anyMatch(log -> log.msg.equals("SDK Version: 1.0.0")));
        assertTrue(CallManager.getInstance().listeners.stream().anyMatch(l -> l instanceof IntercomEventListener));
        assertTrue(new File(app.getExternalFilesDir(null), "leelen").isDirectory());

        // setup() takes the activity through create, start, resume and visible, so its views are
        // laid out before they are read or drawn.
        MonitorListActivity launcher = Robolectric.buildActivity(MonitorListActivity.class).setup().get();
        assertEquals("13000000000", text(launcher, R.id.et_intercom_monitor_phone_number));
        assertTrue(text(launcher, R.id.et_intercom_monitor_param).contains("\"deviceNo\": \"03218898FF\""));
        assertTrue(text(launcher, R.id.et_intercom_monitor_call_param).contains("\"validTime\": \"45\""));

        View screen = launcher.getWindow().getDecorView();
        print(screen, "");
        // Sized from the laid-out decor view; a width or height of 0 would make createBitmap
        // throw.
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path comes from the shot.file system property, else target/launcher.png. A missing
        // folder makes FileOutputStream throw.
        try (OutputStream out = new FileOutputStream(System.getProperty("shot.file", "target/launcher.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static String text(MonitorListActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth first: each TextView prints its class and text, indented two more spaces per level of
     * nesting.
     */
    private static void print(View view, String indent) {
        if (view instanceof TextView) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
