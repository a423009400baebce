/*
 * Runs DownloadFile against a local HttpServer started fresh for each test and stopped after it.
 * The tests check that request headers reach the server, that a large declared length is refused,
 * and that LimitedInputStreamWithThrow fails when read past its limit.
 */
package nl.talrivel.mendix.library.lib.http;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class DownloadFileTest {

    private HttpServer server;
    private String base;

    @BeforeEach
    void start() throws Exception {
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", exchange -> {
            // Echoes the X-Token header back, so the test can see which headers DownloadFile sent.
            byte[] body = ("token " + exchange.getRequestHeaders().getFirst("X-Token")).getBytes(StandardCharsets.UTF_8);
            // A length of 0 makes the response chunked, with no declared size.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        // Declares 300 MiB and sends none of it.
        server.createContext("/huge", exchange -> exchange.sendResponseHeaders(200, 300L * 1024 * 1024));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void downloadsWithHeadersAndEnforcesTheSizeLimit() throws Exception {
        DownloadFile downloadFile = new DownloadFile();
        try (InputStream in = downloadFile.download(base + "/file", Map.of("X-Token", "abc"))) {
            assertEquals("token abc", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // Expects IllegalArgumentException from the declared 300 MiB length alone, because /huge
        // never writes a body; a null header map is passed here as well.
        assertThrows(IllegalArgumentException.class, () -> downloadFile.download(base + "/huge", null));
        assertThrows(IllegalArgumentException.class, () -> downloadFile.download(null, null));
    }

    @Test
    void limitedStreamThrowsOncePastItsLimit() throws Exception {
        // Ten bytes behind a limit of 4: reading exactly 4 succeeds, and the fifth read throws
        // instead of returning data or -1.
        InputStream limited = new LimitedInputStreamWithThrow(new ByteArrayInputStream(new byte[10]), 4);
        assertArrayEquals(new byte[4], limited.readNBytes(4));
        assertThrows(IllegalArgumentException.class, limited::read);
    }
}
