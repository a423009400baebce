/*
 * Posts an in-memory file to a local HttpServer with PostMultipartRequest and checks both what the
 * server received and how the reply comes back. The server records the X-Token header and the raw
 * body in received, then answers with JSON for /json and with plain text for any other path. The
 * test expects a JSON reply to come back as the response content, and any other type to be written
 * to the given output stream instead.
 */
package nl.talrivel.mendix.library.lib.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.http.message.BasicHeader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PostMultipartRequestTest {

    private HttpServer server;
    private String base;
    /**
     * Volatile because the server thread writes it and the test thread reads it after doRequest
     * returns.
     */
    private volatile String received;

    @BeforeEach
    void start() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Joins the header and the body with a newline, so a missing header shows up as
            // "null\n" at the start.
            received = exchange.getRequestHeaders().getFirst("X-Token") + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean json = exchange.getRequestURI().getPath().equals("/json");
            byte[] body = (json ? "{\"ok\":true}" : "plain reply").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", json ? "application/json; charset=UTF-8" : "text/plain");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void postsTheFileAndRoutesTheReplyByContentType() {
        PostMultipartRequest request = new PostMultipartRequest();
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        HttpResponse jsonResponse = request.doRequest(base + "/json", "upload", file(), "report.txt",
                List.of(new BasicHeader("X-Token", "abc")), out);
        assertTrue(received.startsWith("abc\n"), received);
        assertTrue(received.contains("name=\"upload\"; filename=\"report.txt\""), received);
        assertTrue(received.contains("file bytes"), received);
        assertEquals("{\"ok\":true}", jsonResponse.getContent());
        // Nothing is written to out for a JSON reply, so out is still empty when the second call
        // starts.
        assertEquals(0, out.size());

        // A null header list is accepted here; the text reply gives null content, and its body
        // lands in out.
        HttpResponse textResponse = request.doRequest(base + "/text", "upload", file(), "report.txt", null, out);
        assertNull(textResponse.getContent());
        assertEquals("plain reply", out.toString(StandardCharsets.UTF_8));
    }

    private static ByteArrayInputStream file() {
        return new ByteArrayInputStream("file bytes".getBytes(StandardCharsets.UTF_8));
    }
}
