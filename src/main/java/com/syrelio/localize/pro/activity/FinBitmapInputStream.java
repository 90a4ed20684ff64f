/*
 * Input stream wrapper that relies only on FilterInputStream's delegation to the wrapped stream.
 */
package com.syrelio.localize.pro.activity;

import java.io.FilterInputStream;
import java.io.InputStream;

class FinBitmapInputStream extends FilterInputStream {
    public FinBitmapInputStream(final InputStream in) {
        super(in);
    }
}
