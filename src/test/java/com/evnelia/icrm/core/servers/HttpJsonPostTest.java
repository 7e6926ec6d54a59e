/*
 * Runs HttpJsonPost against a local JDK HttpServer whose single handler records the request and
 * answers according to the path. send waits on the task's future and returns the JsonObject it
 * produced. The tests check how replies map to "success", "msg" and "value", how request
 * properties fill URL placeholders, go to the query string or become the DOLAPIKEY header, and
 * that quotes and line breaks reach the server as typed.
 */
package com.evnelia.icrm.core.servers;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HttpJsonPostTest {

    private HttpServer server;
    private String base;
    /**
     * Written on the server's handler thread and read after send returns, once the reply has been
     * produced.
     */
    private String seenUri;
    private String seenKey;
    private String seenPath;
    private String seenQuery;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seenUri = exchange.getRequestURI().toString();
            seenKey = exchange.getRequestHeaders().getFirst("DOLAPIKEY");
            seenPath = exchange.getRequestURI().getPath();
            seenQuery = exchange.getRequestURI().getQuery();
            String path = exchange.getRequestURI().getPath();
            // Only "/missing" answers 404; "/broken" is cut-off JSON, "/empty" has no body, and
            // any other path gets "[1]".
            int status = path.equals("/missing") ? 404 : 200;
            String body = path.equals("/object") ? "{\"id\":3}"
                    : path.equals("/broken") ? "{\"id\":"
                    : path.equals("/missing") ? "{\"error\":{\"code\":404,\"message\":\"Order not found\"}}"
                    : path.equals("/empty") ? "" : "[1]";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // In sendResponseHeaders a length of -1 means the response has no body, which is what
            // the "/empty" case needs.
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private JsonObject send(String method, String url, JsonObject request) throws Exception {
        HttpJsonPost post = new HttpJsonPost(method, url, "action", "param",
                RuntimeEnvironment.getApplication(), (result, action, param) -> { });
        // The callback does nothing; the result is read from the future, and the 10-second limit
        // fails a hung request instead of blocking.
        return post.execute(request).get(10, TimeUnit.SECONDS);
    }

    @Test
    public void repliesAreTurnedIntoSuccessCodesAndMessages() throws Exception {
        // An object reply gives success 1 with the object under "value". An empty body gives -1.
        // Unparsable JSON gives -4 with "HTTP 200: " and the raw body. A 404 gives success 404
        // with the server's error message.
        JsonObject object = send("GET", base + "/object", new JsonObject());
        assertEquals(1, object.get("success").getAsInt());
        assertEquals(3, object.getAsJsonObject("value").get("id").getAsInt());

        JsonObject empty = send("POST", base + "/empty", new JsonObject());
        assertEquals(-1, empty.get("success").getAsInt());
        assertEquals("Server error: Empty response from server.", empty.get("msg").getAsString());

        JsonObject broken = send("GET", base + "/broken", new JsonObject());
        assertEquals(-4, broken.get("success").getAsInt());
        assertEquals("HTTP 200: {\"id\":", broken.get("msg").getAsString());

        JsonObject missing = send("DELETE", base + "/missing", new JsonObject());
        assertEquals(404, missing.get("success").getAsInt());
        assertEquals("Order not found", missing.get("msg").getAsString());
    }

    @Test
    public void placeholdersFillThePathAndTheTokenBecomesTheApiKey() throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("token", "key-7");
        request.addProperty("id", 12);
        request.addProperty("limit", "5");

        // "id" fills the {id} placeholder and "token" becomes the DOLAPIKEY header; neither shows
        // in the query, and only "limit" is left there.
        JsonObject result = send("GET", base + "/api/users/{id}/groups", request);

        assertEquals(1, result.get("success").getAsInt());
        assertEquals("/api/users/12/groups?limit=5", seenUri);
        assertEquals("key-7", seenKey);
    }

    @Test
    public void textWithQuotesAndLineBreaksIsSentAsTyped() throws Exception {
        JsonObject request = new JsonObject();
        request.addProperty("ref", "12\" pipe");
        request.addProperty("note", "first line\nsecond \"line\"");

        send("GET", base + "/api/products/{ref}", request);

        // getPath and getQuery give the decoded URI, so these checks show the value's exact
        // characters arrive at the server, whatever encoding is used on the wire.
        assertEquals("/api/products/12\" pipe", seenPath);
        assertEquals("note=first line\nsecond \"line\"", seenQuery);
    }
}
