package com.talnonor.testing;

import android.os.Looper;
import android.provider.Settings;

import org.junit.AfterClass;
import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base class of the project's tests. Extend it: the replacement server (stubs/server) runs in this JVM
 * on https://localhost:8443 while a test class runs (loaded by the system class loader, outside
 * Robolectric's sandbox; started with a fresh copy of its seed data, stubs/server/seed/*.sql, and
 * stopped after the class, so that test runs of other JVMs on this machine get the port in turn).
 * waitFor(() -> condition) lets the app's worker threads run while it idles the main looper, so their
 * handler messages are delivered; it fails the test after 20 s. lastPhoneCode() is the SMS code the
 * server made for the last validate_phone_number (there is no SMS gateway).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** Runs before each test (a no-op while the server runs), so that it gets the TLS providers Robolectric sets up. */
    @Before
    public void startServer() throws Exception {
        Class<?> server = ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer");
        server.getMethod("start", int.class).invoke(null, 8443);
    }

    /** A device always has an ANDROID_ID (the app's device id); Robolectric leaves it unset. */
    @Before
    public void setDeviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e7a1c0d9b3f2468");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("stop").invoke(null);
    }

    protected static String lastPhoneCode() throws Exception {
        return (String) ClassLoader.getSystemClassLoader().loadClass("stubserver.StubServer").getMethod("lastPhoneCode").invoke(null);
    }

    protected void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            Assert.assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
