/*
 * Serves one HttpServer context on "/" that splits by method. GET returns the echo.wsdl classpath
 * resource, and any other method is handled as a SOAP call whose echo element is parsed with a
 * namespace-aware DOM parser and sent back in upper case. Tests build a client from url(), make
 * their calls, then read request and soapAction, and close stops the server.
 */
package nl.talrivel.mendix.library.lib.http;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * A stand-in SOAP 1.1 service for the tests, on 127.0.0.1 and a free port: GET serves echo.wsdl,
 * POST answers with the request's echo text in upper case and an Echo header, and keeps the
 * request and its SOAPAction for the test to check.
 */
public class SoapStandIn implements AutoCloseable {

    private final HttpServer server;
    /**
     * Package-private and volatile: handle sets these on the server's thread, and tests read them
     * on their own thread.
     */
    volatile String request;
    volatile String soapAction;

    public SoapStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] reply;
        if ("GET".equals(exchange.getRequestMethod())) {
            // Any query string such as ?wsdl is ignored, so every GET gets the same document.
            reply = SoapStandIn.class.getResourceAsStream("/echo.wsdl").readAllBytes();
        } else {
            byte[] body = exchange.getRequestBody().readAllBytes();
            request = new String(body, UTF_8);
            soapAction = exchange.getRequestHeaders().getFirst("SOAPAction");
            // For example, a body holding <echo xmlns="urn:echo">hello</echo> yields <echoResponse
            // xmlns="urn:echo">HELLO</echoResponse> inside the envelope.
            reply = ("<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
                    + "<echoResponse xmlns=\"urn:echo\">" + echoText(body).toUpperCase()
                    + "</echoResponse></S:Body></S:Envelope>").getBytes(UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            exchange.getResponseHeaders().set("Echo", "stand-in");
        }
        // Both branches know the full reply up front, so a fixed Content-Length is sent rather
        // than chunked output.
        exchange.sendResponseHeaders(200, reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    private static String echoText(byte[] envelope) throws IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            // Only the first echo element in the urn:echo namespace is used; a body without one
            // makes item(0) null, and the resulting exception is rethrown as IOException.
            return factory.newDocumentBuilder().parse(new ByteArrayInputStream(envelope))
                    .getElementsByTagNameNS("urn:echo", "echo").item(0).getTextContent();
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
