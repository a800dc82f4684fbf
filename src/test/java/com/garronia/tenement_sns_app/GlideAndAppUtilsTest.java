/*
 * Checks two pieces of app plumbing. First, that Glide, asked with the application, returns the
 * app's typed request manager, options and builders, and can decode a real PNG into an ImageView.
 * Second, that AppUtils.moveAppToFront starts a given screen in a new task once the shadowed
 * ActivityManager reports a running task.
 */
package com.garronia.tenement_sns_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.garronia.tenement_sns_app.li_lin.activity.IntercomCallActivity;
import com.garronia.tenement_sns_app.li_lin.activity.MonitorListActivity;
import com.garronia.tenement_sns_app.utils.AppUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Collections;

public class GlideAndAppUtilsTest extends IntercomTestBase {

    @Test
    public void glideHandsOutTheAppsTypedRequests() throws Exception {
        MyApp app = MyApp.getInstance();
        RequestManager manager = Glide.with(app);
        // The cast below relies on this check; a plain RequestManager here would mean the app's
        // typed Glide classes are not in use.
        assertTrue(manager instanceof GlideAppRequestManager);
        GlideAppRequestManager appManager = (GlideAppRequestManager) manager;

        manager.setDefaultRequestOptions(new RequestOptions().override(12, 34));
        // RequestManager has no public getter for these options, so reflection reads the private
        // field. Finding GlideAppOptions there shows that the plain RequestOptions passed above
        // was converted.
        Field stored = RequestManager.class.getDeclaredField("requestOptions");
        stored.setAccessible(true);
        assertTrue(stored.get(manager) instanceof GlideAppOptions);

        // A real 8×8 PNG gives Glide a file it can decode; the try-with-resources closes the
        // stream before any load reads it.
        File image = new File(app.getCacheDir(), "door.png");
        try (OutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        GlideAppRequestBuilder<Bitmap> bitmaps = appManager.asBitmap().load(image).skipMemoryCache(true).clone();
        // The 12×34 override set as the default options carries into builders made afterwards, so
        // the cloned builder reports width 12.
        assertEquals(12, bitmaps.getOverrideWidth());
        GlideAppRequestBuilder<Drawable> drawables = appManager.as(Drawable.class).load(image)
                .signature(new com.bumptech.glide.signature.ObjectKey("door")).onlyRetrieveFromCache(false);
        assertNotNull(drawables);

        ImageView view = new ImageView(app);
        appManager.as(Drawable.class).load(image).into(view);
        // Glide decodes off the main thread and posts the result back, so each round sleeps, then
        // idles the main looper. The 500 rounds of 10 ms cap the wait near five seconds.
        for (int i = 0; i < 500 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(view.getDrawable());
    }

    @Test
    public void moveAppToFrontStartsTheScreenInANewTask() {
        MyApp app = MyApp.getInstance();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = 7;
        task.baseActivity = new ComponentName(app, MonitorListActivity.class);
        task.topActivity = task.baseActivity;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));

        assertTrue(AppUtils.moveAppToFront(app, IntercomCallActivity.class));
        // This log line shows that moveAppToFront read id 7 from the task set up above.
        assertTrue(ShadowLog.getLogsForTag("AppUtils").stream().anyMatch(log -> log.msg.equals("timerTask  pid 7")));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(IntercomCallActivity.class.getName(), started.getComponent().getClassName());
        // Comparing getFlags with assertEquals requires exactly these two flags and no others.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, started.getFlags());
    }
}
