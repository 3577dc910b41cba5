/*
 * Checks that error text given to BaseCode.logToHttp reaches a fixed log URL as an HTTP POST with
 * the client version and device details, and that a failed URL open is reported the same way.
 * Before each test a local HttpServer starts on a free port, and the JVM's http.proxyHost and
 * http.proxyPort point at it, so the plain-HTTP request is caught locally. Teardown restores the
 * saved system properties and stops the server. Each received request is kept twice: in a queue
 * that awaitPost drains while it looks for a wanted ending, and in a list that later assertions
 * scan in full.
 */
package com.Tq.CQ2ClientAndroid;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.net.*;

import com.Tq.C3Engine.RelayNative;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.*;

// The fixed log URL reaches a local server through the JVM HTTP proxy.
@RunWith(RobolectricTestRunner.class)
public class ErrorReportTest {
    /**
     * Requests that awaitPost has not consumed yet; the handler runs on the server's thread, so a
     * blocking queue passes them to the test thread.
     */
    private final BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    /**
     * Every request ever received and never drained, so the test can check afterwards that some
     * text was never sent.
     */
    private final List<String> all = new CopyOnWriteArrayList<>();
    /**
     * Snapshot taken when the test object is built, before the proxy properties are set;
     * stopLogServer puts it back so later tests do not go through the proxy.
     */
    private final Properties saved = (Properties) System.getProperties().clone();
    private HttpServer server;

    @Before
    public void startLogServer() throws Exception {
        // Port 0 picks a free port; the real port is read back from getAddress for the proxy
        // setting.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Through a proxy the request URI is the absolute URL, so each record starts with the
            // method and the full URL, followed by the body after a newline.
            String post = exchange.getRequestMethod() + " " + exchange.getRequestURI() + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            all.add(post);
            posts.add(post);
            // A length of -1 sends the headers with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    @After
    public void stopLogServer() {
        System.setProperties(saved);
        server.stop(0);
    }

    private String awaitPost(String suffix) throws InterruptedException {
        // Each poll waits up to 10 seconds and drops posts with another ending; 10 quiet seconds
        // end the wait with a failure.
        for (String post; (post = posts.poll(10, TimeUnit.SECONDS)) != null; ) {
            if (post.endsWith(suffix)) return post;
        }
        throw new AssertionError("no report ending with " + suffix);
    }

    @Test
    public void errorTextIsPostedWithClientVersionAndDeviceDetails() throws Exception {
        CQ2ClientActivity activity = GameStartTest.started();
        // Whitespace-only text, which the last loop checks was never posted.
        BaseCode.logToHttp("   ");
        BaseCode.logToHttp("copyAssetFile boom");

        String post = awaitPost("~copyAssetFile boom");
        String cfg = RelayNative.nativeGetClientVersion();
        assertTrue(post, post.startsWith("POST http://errlog.example/azzferrormsg/msg.php\n"
                + "client=" + activity.getVersionName() + "\n" + cfg + "&msg=phone model:"));
        assertTrue(post, post.contains(", SDCardTotalSize="));

        // With no browser the failure is reported.
        activity.openUrl("https://game.example/news");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Uri.parse("https://game.example/news"), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getData());

        // With activity checking on, starting an activity that nothing resolves throws, and
        // openUrl reports that failure as a post.
        shadowOf(activity.getApplication()).checkActivities(true);
        activity.openUrl("https://game.example/news");
        awaitPost("~OpenMyUrl Error!!!");
        // The blank text, logged first, was never sent.
        for (String other : all) {
            assertFalse(other, other.endsWith("~   "));
        }
    }
}
