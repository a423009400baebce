/*
 * Uploads one stream as a single multipart/form-data part by HTTP POST, using Apache HttpClient. A
 * JSON response is returned as text in an HttpResponse. Any other response body is copied into the
 * caller's output stream, leaving the content null. A fresh client is created and closed for each
 * call.
 */
package nl.talrivel.mendix.library.lib.http;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

@SuppressFBWarnings(
		value = {"RCN_REDUNDANT_NULLCHECK_WOULD_HAVE_BEEN_A_NPE"},
        justification = "https://github.com/spotbugs/spotbugs/issues/756")
public class PostMultipartRequest {

    public HttpResponse doRequest(String url, String partname, InputStream file, String filename, List<Header> headers, OutputStream outputStream) {

        // A new client per request; it is closed in the finally block whether or not the request
        // succeeds.
        CloseableHttpClient httpclient = HttpClients.createDefault();

        try {
            HttpPost httppost = new HttpPost(url);

            if (headers != null) {
                for(Header header : headers) {
                    httppost.addHeader(header);
                }
            }

            // The body has no known length, so it is streamed from the caller's stream.
            InputStreamBody inputStreamBody = new InputStreamBody(file, filename);

            // Only one part is added, under the caller's part name.
            HttpEntity reqEntity = MultipartEntityBuilder.create()
                    .addPart(partname, inputStreamBody).build();

            httppost.setEntity(reqEntity);

            // Try-with-resources closes the response before the client is closed in finally.
            try (CloseableHttpResponse response = httpclient.execute(httppost)) {

                HttpResponse httpResponse = new HttpResponse();

                HttpEntity resEntity = response.getEntity();
                if (resEntity != null) {
                    // Only streaming entities are read here; a non-streaming body is consumed
                    // without being copied.
                    if (resEntity.isStreaming()) {
                        InputStream inputStream = resEntity.getContent();
                        if (inputStream != null) {

                            ContentType contentType = ContentType.get(resEntity);
                            // A response with no Content-Type becomes an empty string, so it takes
                            // the non-JSON branch.
                            String mimeType = contentType == null ? "" : contentType.getMimeType();
                            // Compares only the MIME type, so "application/json; charset=..."
                            // still matches; the text is always decoded as UTF-8.
                            if (mimeType.equals(ContentType.APPLICATION_JSON.getMimeType())) {
                                StringWriter writer = new StringWriter();
                                IOUtils.copy(inputStream, writer, "UTF-8");
                                httpResponse.setContent(writer.toString());
                            } else {
                                // Binary or other bodies go to the caller's stream, which the
                                // caller must supply for this case.
                                IOUtils.copy(inputStream, outputStream);
                            }
                        }
                    }

                    // Fully reads and releases the entity so the connection can be freed.
                    EntityUtils.consume(resEntity);
                }

                return httpResponse;
            } catch (IOException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        } finally {
            // An IOException while closing the client is also rethrown unchecked.
            try {
                httpclient.close();
            } catch (IOException e) {
                throw new IllegalArgumentException(e.getMessage(), e);
            }
        }
    }

}
