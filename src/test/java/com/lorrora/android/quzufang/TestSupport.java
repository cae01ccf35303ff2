/*
 * Holds the helpers the tests share. waitFor polls the main looper until a condition holds or ten
 * seconds pass. reset drops static state the app keeps, gives the phone a new device id and
 * disconnects RongIM, so one test's session cannot carry into the next. page makes the HTTP
 * request a page in the app's WebView would, with the app's cookies, and answers a redirect's
 * target rather than following it.
 */
package com.lorrora.android.quzufang;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.lorrora.android.quzufang.net.NetworkTools;
import com.lorrora.android.quzufang.tools.SharedPreUtils;
import com.lorrora.android.quzufang.tools.SystemInfo;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import io.rong.imkit.RongIM;

/** What the tests share: waiting for the stand-in's replies, and a clean start for each test. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Runs the main looper, where replies arrive, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time, since replies come in on other threads, not on the
        // looper's clock.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The short sleep gives background threads time to post their replies before the
                // next idle.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One last idle and check after the loop, so a condition that came true right at the
        // deadline still passes; otherwise the test fails with "timed out".
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Counts resets, so each one gives a device id not used before.
     */
    private static int devices;

    /**
     * Drops what the app keeps in static fields from an earlier test, and makes the phone a new
     * device, so that no login of an earlier test stands at the stand-in.
     */
    public static void reset() {
        try {
            Field preferences = SharedPreUtils.class.getDeclaredField("mPreferences");
            preferences.setAccessible(true);
            // Static fields are set to null through reflection, and setAccessible lets the write
            // pass whatever the field's access.
            preferences.set(null, null);
            Field imei = SystemInfo.class.getDeclaredField("IMEI");
            imei.setAccessible(true);
            imei.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A renamed or missing field stops the test here instead of letting stale state
            // through.
            throw new IllegalStateException(e);
        }
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        // Pre-increment, so the first id is device1.
        shadowOf(telephony).setDeviceId("device" + ++devices);
        // Only an existing RongIM instance is disconnected.
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().disconnect(false);
        }
    }

    /**
     * What a page in the app's WebView does: GET the URL (or POST the form) with the app's
     * cookies; answers the redirect's Location, else the page.
     */
    public static String page(String url, String form) {
        // Cookies come from the app's own store for this URL, so the request runs in the app's
        // session.
        return page(url, form, NetworkTools.getCookieOfUrl(url));
    }

    /** The same from another device, whose cookies are given. */
    public static String page(String url, String form, String cookie) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so a redirect's Location header can be returned instead
            // of the page it points to.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("Cookie", cookie);
            if (form != null) {
                connection.setDoOutput(true);
                // The form is sent as given, UTF-8 encoded, so callers must pass it already
                // URL-encoded.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            String location = connection.getHeaderField("Location");
            // A non-2xx reply makes getInputStream throw an IOException, which is rethrown
            // unchecked.
            return location != null ? location
                    : new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
