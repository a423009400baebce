/*
 * Holds the outcome of an outgoing call: a body string and the response header map, both of which
 * may be null. The HTTP clients in this package fill it, either through the two-argument
 * constructor or through the setters.
 */
package nl.talrivel.mendix.library.lib.http;

import java.util.List;
import java.util.Map;

public class HttpResponse {
    /**
     * Header name mapped to all values sent for it.
     */
    private Map<String, List<String>> responseHeaders;
    /**
     * Body text; left null when the caller stores the body elsewhere.
     */
    private String content;

    public HttpResponse() {
        
    }

    public HttpResponse(String content, Map<String, List<String>> responseHeaders) {
        this.content = content;
        this.responseHeaders = responseHeaders;
    }

    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders;
    }

    public String getContent() {
        return content;
    }
    
    
    public void setResponseHeaders(Map<String, List<String>> responseHeaders) {
		this.responseHeaders = responseHeaders;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
