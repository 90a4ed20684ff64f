/*
 * Wraps an input stream without overriding anything, so every read goes straight to it.
 */
package com.syrelio.localize.pro.activity;

import java.io.FilterInputStream;
import java.io.InputStream;

    class DelegatingInputStream extends FilterInputStream
    {
        public DelegatingInputStream(InputStream in)
        {
            super(in);
        }
    }
