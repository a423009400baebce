/*
 * Opens an HTTP(S) URL with optional request headers and returns the response body as a stream,
 * capped at a fixed size. A declared Content-Length above the cap is rejected before reading. When
 * the length is unknown, the body is wrapped so that reading past the cap throws. IO failures
 * surface as IllegalArgumentException.
 */
package nl.talrivel.mendix.library.lib.http;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

public class DownloadFile {
	
	/**
	 * Cap of 200 MiB, i.e. 209,715,200 bytes.
	 */
	private static final int MAX_REMOTE_FILESIZE = 200 * 1024 * 1024;
	
	public InputStream download(String urlString, Map<String, String> headers) {

		InputStream inputStream = null;

		if (urlString == null) {
            throw new IllegalArgumentException("No URL provided");
        }

        try {
        	URL url = new URL(urlString);
        	
        	//download the file
        	URLConnection urlConnection = url.openConnection();
        	
            // Non-HTTP schemes such as file or ftp yield null instead of a stream.
            if (!(urlConnection instanceof HttpURLConnection)){
                return null;
            }
            
            HttpURLConnection httpURLConnection = (HttpURLConnection) urlConnection;
            
    		if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
    				httpURLConnection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            
    		// Both timeouts are 20 seconds, in milliseconds.
    		httpURLConnection.setConnectTimeout(20000);
    		httpURLConnection.setReadTimeout(20000);
    		httpURLConnection.connect();
    		
    		
        	// getContentLength is -1 when the server sends no length, so this check only catches
        	// declared sizes.
        	if (httpURLConnection.getContentLength() > MAX_REMOTE_FILESIZE) {
        		httpURLConnection.disconnect();
        		throw new IllegalArgumentException("Wrong filesize of remote url: " + 
        						httpURLConnection.getContentLength() +
        						" (max: " + MAX_REMOTE_FILESIZE + ")");
        	}

    		// With no declared length, the size limit is enforced while the caller reads.
    		if (httpURLConnection.getContentLength() < 0) {
    			return new LimitedInputStreamWithThrow(httpURLConnection.getInputStream(), MAX_REMOTE_FILESIZE);
    		}
        	
        	
            inputStream = httpURLConnection.getInputStream();
        } catch (IOException e) {
			// The checked IOException is rethrown unchecked, keeping its message and cause.
			throw new IllegalArgumentException(e.getMessage(), e);
        }
        return inputStream;
	}
}
