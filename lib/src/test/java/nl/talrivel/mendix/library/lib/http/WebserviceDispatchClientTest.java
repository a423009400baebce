/*
 * Invokes WebserviceDispatchClient against SoapStandIn twice: first with the five-argument
 * constructor, then with two more arguments, a flag and a SOAP action. It checks the upper-cased
 * echo and the Echo header in the reply, and the SOAPAction the service received.
 */
package nl.talrivel.mendix.library.lib.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The http part runs this test again through its subclass, where the Jakarta client of the same
 * name comes first on the classpath.
 */
class WebserviceDispatchClientTest {

    private static final String REQUEST = "<echo xmlns=\"urn:echo\">hello</echo>";

    @Test
    void sendsThePayloadToTheEndpointUrlAndReturnsTheReply() throws Exception {
        try (SoapStandIn service = new SoapStandIn()) {
            HttpResponse response = new WebserviceDispatchClient(service.url() + "?wsdl", service.url(),
                    "urn:echo", "EchoService", "EchoPort").invoke(REQUEST);
            assertTrue(response.getContent().contains("<echoResponse xmlns=\"urn:echo\""), response.getContent());
            assertTrue(response.getContent().endsWith(">HELLO</echoResponse>"), response.getContent());
            assertEquals(List.of("stand-in"), response.getResponseHeaders().get("Echo"));
            // Without an action given, the header arrives as an empty quoted string.
            assertEquals("\"\"", service.soapAction);

            new WebserviceDispatchClient(service.url() + "?wsdl", service.url(),
                    "urn:echo", "EchoService", "EchoPort", true, "urn:echo#shout").invoke(REQUEST);
            assertEquals("\"urn:echo#shout\"", service.soapAction);
            // With the flag set to true, the request sent is expected to carry the WS-Addressing
            // namespace.
            assertTrue(service.request.contains("http://www.w3.org/2005/08/addressing"), service.request);
        }
    }
}
