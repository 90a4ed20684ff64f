package com.syrelio.localize.pro.data;

import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * Un wrapper usado para apoyar a la descarga de iconos
 *
 */
class StreamWrapper extends FilterInputStream {

    /**
     * Adds no behaviour. Reads pass straight through to the wrapped stream.
     */
    public StreamWrapper(InputStream in) {
        super(in);
    }
}
