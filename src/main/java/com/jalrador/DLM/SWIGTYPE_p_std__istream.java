/*
 * Wraps an InputStream as a read-stream handle; close shuts the stream and swallows any
 * IOException it throws.
 */
package com.jalrador.DLM;

import java.io.IOException;
import java.io.InputStream;

public class SWIGTYPE_p_std__istream {
    final InputStream stream;

    SWIGTYPE_p_std__istream(InputStream stream) {
        this.stream = stream;
    }

    void close() {
        try {
            stream.close();
        } catch (IOException ignored) {
        }
    }
}
