package com.ralvavan.framework.utils.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream utilities.
 */
public class IOUtils {

    /**
     * Copies the whole input to the output through the given buffer. Neither stream is closed.
     *
     * @return the number of bytes copied
     */
    public static long copy(InputStream input, OutputStream output, byte[] buffer) throws IOException {
        long count = 0;
        int n;
        while ((n = input.read(buffer)) != -1) {
            output.write(buffer, 0, n);
            count += n;
        }
        return count;
    }
}
