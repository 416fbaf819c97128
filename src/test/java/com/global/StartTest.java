/*
 * Covers the Splash start, push delivery and device registration. Pushes go as a broadcast; after
 * the main looper is idled the receiver has queued a service start, which runStartedService pulls
 * from Robolectric's record and drives through create and startCommand. Asynchronous results are
 * polled with waitFor, and registration is checked in the replacement server's in-memory H2 store.
 */
package com.global;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talnonor.testing.AppTestCase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Properties;

import devTools.appHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's start (J1) and push messages (J5, J6). */
public class StartTest extends AppTestCase {

    private Application app;

    @Before
    public void setUp() {
        // The application whose shadow records started services and whose session the app writes.
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the push service, as the system would, for the next intent the app started it with. */
    private void runStartedService() throws Exception {
        // Robolectric records service starts instead of running them; this takes the next one
        // queued.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull("the receiver started no service", started);
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        // Flags 0 and start id 1, as a first start from the system would pass.
        Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1);
    }

    private void deliverPush(String message) throws Exception {
        // setPackage limits delivery to this app's receivers; the message extra holds the
        // "@@"-separated push fields.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("message", message));
        // Runs the receiver so it has started the service before runStartedService reads it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService();
    }

    @Test
    public void j1_splashDoesTheGlobalSetupAndOpensTheMarketHome() throws Exception {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();

        // The Splash setup is expected to have written server URLs, language and menu labels to
        // the session.
        assertEquals("https://localhost:8443", appHelpers.getSession("talnonorUrl", app));
        assertEquals("https://localhost:8443/talnonor", appHelpers.getSession("themeUrl", app));
        assertEquals("eng", appHelpers.getSession("lang", app));
        assertTrue(appHelpers.getSession("menu_label_85", app).length() > 0);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(com.market.Main.class.getName(), next.getComponent().getClassName());
        assertEquals("featured", next.getStringExtra("layout"));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void j5_aPushPostsANotificationThatOpensShortCutWithItsFields() throws Exception {
        Robolectric.buildActivity(ShortCut.class).setup();
        // Fields in order: business name, business id, text, push id, icon, chat id, menu type,
        // layout id and device id, each checked below except the icon.
        deliverPush("Cafe Aroma@@101@@Two for one today@@7@@icon.png@@0@@Menu@@1@@device-9");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so the count is polled.
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // a later push for another business leaves this notification opening its own message
        deliverPush("City Gym@@102@@Closed on Monday@@3@@icon.png@@0@@MenuGrid@@2@@device-9");
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
        assertEquals("Two for one today", shadowOf(n).getContentText().toString());
        // getSavedIntent reads the intent the PendingIntent wraps without sending it.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(ShortCut.class.getName(), open.getComponent().getClassName());
        assertEquals("Cafe Aroma", open.getStringExtra("biz_name"));
        assertEquals("101", open.getStringExtra("biz_id"));
        assertEquals("7", open.getStringExtra("push_id"));
        assertEquals("0", open.getStringExtra("chat_id"));
        assertEquals("Menu", open.getStringExtra("MenuType"));
        assertEquals("1", open.getStringExtra("LayoutID"));
        assertEquals("device-9", open.getStringExtra("CustDeviceId"));
        assertEquals("device-9", appHelpers.getSession("CustDeviceId", app));
    }

    @Test
    public void j5_aShortPushPostsNothing() throws Exception {
        Robolectric.buildActivity(ShortCut.class).setup();
        // Only three fields where nine are sent above; the test expects no notification and no
        // started activity.
        deliverPush("Cafe Aroma@@101@@Two for one today");

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // There is no event to wait for, so a sleep and an idle give any asynchronous work time
        // before asserting that nothing happened.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void j6_theSplashRegistersTheDeviceWithTheServer() throws Exception {
        // Starting Splash and idling the looper is expected to start the push service, which
        // runStartedService then runs.
        Robolectric.buildActivity(Splash.class).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        runStartedService();

        // the replacement server's store, in this JVM (loaded outside Robolectric's sandbox)
        Properties login = new Properties();
        login.setProperty("user", "sa");
        login.setProperty("password", "");
        // Loading the driver through the system class loader reaches the same in-memory database
        // the server uses in this JVM, not a sandboxed copy.
        try (Connection db = ((java.sql.Driver) ClassLoader.getSystemClassLoader().loadClass("org.h2.Driver").getDeclaredConstructor().newInstance())
                .connect("jdbc:h2:mem:stubserver", login)) {
            waitFor(() -> {
                try (ResultSet rs = db.createStatement().executeQuery("SELECT push_token FROM device WHERE active = 1")) {
                    // Registration counts as done once an active device row has a push token
                    // starting with the project_number metadata and a colon.
                    return rs.next() && rs.getString(1).startsWith(appHelpers.metaData("project_number", 0, app) + ":");
                }
            });
        }
    }
}
