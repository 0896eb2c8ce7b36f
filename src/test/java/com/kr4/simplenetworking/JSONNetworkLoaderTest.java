/*
 * Tests the singleton JSON loader against a local HTTP server that is started on a free port
 * before each test. The path /data returns a small JSON object and every other path returns a 404.
 * Each listener records its result or error, and whether the result arrived on the main thread.
 * waitFor polls by sleeping and draining Robolectric's main looper, because results are posted
 * there. The first test also shows that a result is held for a listener that registers after the
 * request starts, and is routed only to the listener whose container tag matches.
 */
package com.kr4.simplenetworking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.reflect.TypeToken;
import com.kr4.simplenetworking.listener.JSONNetworkListener;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JSONNetworkLoaderTest {

    /**
     * The loader uses getContainerTag to pick which listener receives a request's outcome.
     */
    static class Listener implements JSONNetworkListener {
        final String tag;
        Object result;
        String error;
        boolean onMainThread;

        Listener(String tag) {
            this.tag = tag;
        }

        public String getContainerTag() {
            return tag;
        }

        public void JSONLoaded(String requestID, Object properties) {
            result = properties;
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }

        public void JSONError(String requestID, String errorString) {
            error = errorString;
        }
    }

    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, and base is built from the port that was
        // actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/data");
            // "width" and the list element are JSON numbers, which the test expects back as Double
            // once Gson parses them into a Map<String, Object>.
            byte[] body = (found ? "{\"id\":\"7\",\"width\":640,\"list\":[1]}" : "missing").getBytes("UTF-8");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static void waitFor(Listener listener) throws InterruptedException {
        // Up to 250 rounds of 20 ms, about 5 seconds. After that the test's assertions fail
        // instead of hanging.
        for (int i = 0; i < 250 && listener.result == null && listener.error == null; i++) {
            Thread.sleep(20);
            // Robolectric's main looper is paused, so posted callbacks run only when idle is
            // called.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void getIsParsedByGsonAndDeliveredOnTheMainThreadToItsContainer() throws Exception {
        JSONNetworkLoader loader = JSONNetworkLoader.getInstance();
        Listener listener = new Listener("A");
        Listener other = new Listener("B");
        loader.registerListener(other);
        loader.executeGet("A", "REQ_1", base + "/data", new TypeToken<Map<String, Object>>() { }.getType());
        // Registering after executeGet returns the pending request's ID, so the outcome is waiting
        // for a listener tagged "A".
        assertEquals("REQ_1", loader.registerListener(listener));
        assertNull(listener.result);

        waitFor(listener);
        Map<?, ?> map = (Map<?, ?>) listener.result;
        assertEquals("7", map.get("id"));
        assertEquals(640.0, map.get("width"));
        assertEquals(1.0, ((List<?>) map.get("list")).get(0));
        assertTrue(listener.onMainThread);
        // Listener "B" was registered first but under another tag, so it receives nothing.
        assertNull(other.result);
        // A second registration returns null, so a finished request is delivered once and not
        // kept.
        assertNull(loader.registerListener(listener));
    }

    @Test
    public void httpErrorGivesTheErrorCallback() throws Exception {
        Listener listener = new Listener("C");
        JSONNetworkLoader.getInstance().registerListener(listener);
        JSONNetworkLoader.getInstance().executeGet("C", "REQ_2", base + "/nothing");

        waitFor(listener);
        // The error string is the HTTP status code as text.
        assertEquals("404", listener.error);
        assertNull(listener.result);
    }
}
