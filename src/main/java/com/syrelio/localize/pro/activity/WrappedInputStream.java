package com.syrelio.localize.pro.activity;

import java.io.FilterInputStream;
import java.io.InputStream;

// delegate all the calls to the original
class WrappedInputStream extends FilterInputStream {

        /**
         * The given stream becomes FilterInputStream.in, and closing this stream closes it too.
         */
        public WrappedInputStream(InputStream in) {
            super(in);
        }
}
