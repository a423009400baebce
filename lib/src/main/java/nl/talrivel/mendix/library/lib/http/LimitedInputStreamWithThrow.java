/*
 * Wraps a stream so that reading past a byte limit fails with an unchecked exception instead of an
 * IOException.
 */
package nl.talrivel.mendix.library.lib.http;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.fileupload.util.LimitedInputStream;

public class LimitedInputStreamWithThrow extends LimitedInputStream {
	
	public LimitedInputStreamWithThrow(InputStream inputStream, long sizeMax) {
		super(inputStream, sizeMax);
	}

    /**
     * Called by the commons-fileupload base class once the bytes read exceed sizeMax.
     */
    @Override
    protected void raiseError(long sizeMax, long count)
            throws IOException {
        throw new IllegalArgumentException("Wrong filesize of remote url " +
				"(max: " + sizeMax + ")");
        
    }
}
