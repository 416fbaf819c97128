package com.talnonor;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnonor.testing.AppTestCase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): runs the app in its host with the replacement server up, from the
 * launcher or another entry, follows the activities it starts, prints the texts on the screen reached
 * and saves a screenshot under target/screenshots/. Not part of the normal test run.
 * -Dentry=splash (default) | shortcut | push | adminpreview | packlist; -Dextras=key=value,...;
 * -Dmessage=... (push).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {

    @Test
    public void run() throws Exception {
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        String entry = System.getProperty("entry", "splash");
        Intent intent;
        if (entry.equals("push")) {
            Robolectric.buildActivity(com.global.ShortCut.class).setup();
            app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                    .putExtra("message", System.getProperty("message", "Cafe Aroma@@101@@Two for one today@@7@@icon.png@@0@@Menu@@1@@device-1")));
            shadowOf(Looper.getMainLooper()).idle();
            Robolectric.buildService(com.global.GCMIntentService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            waitFor(() -> !shadowOf(nm).getAllNotifications().isEmpty());
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            System.out.println("notification: " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText() + " (opened now)");
            intent = shadowOf(n.contentIntent).getSavedIntent();
        } else {
            // the global setup that the launcher or a shortcut has done before the host starts another entry
            Robolectric.buildActivity(com.global.ShortCut.class).setup();
            String cls = entry.equals("shortcut") ? "com.global.ShortCut" : entry.equals("adminpreview") ? "com.lormeDex.AdminPreview"
                    : entry.equals("packlist") ? "com.pack.PackList" : "com.global.Splash";
            intent = new Intent().setClassName(app, cls);
            for (String kv : System.getProperty("extras", "").split(",")) {
                if (kv.contains("="))
                    intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        Activity shown = null;
        for (int hop = 0; intent != null && hop < 8; hop++) {
            System.out.println("start: " + intent.getComponent().getClassName() + " " + intent.getExtras());
            Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            settle();
            if (!a.isFinishing() || shown == null)
                shown = a;
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        View root = shown.getWindow().getDecorView();
        System.out.println("screen: " + shown.getClass().getName());
        printTexts(root);
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast.getView() != null) {
            System.out.println("toast:");
            printTexts(toast.getView());
        }
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/screenshots", entry + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    /**
     * Lets the screen's worker threads load it for three seconds, while the main looper runs frame by
     * frame (an endless animation would keep a plain idle() busy for ever).
     */
    private void settle() throws Exception {
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(10))
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
    }

    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE)
            return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  text: " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
