/*
 * Multipart HTTP entity that reports upload progress. writeTo wraps the destination in a
 * CountingOutputStream, which forwards every byte and then tells the ProgressListener the running
 * total. Each writeTo call builds a fresh counter, so the total restarts at zero. It counts
 * everything the parent writes, including boundaries and part headers.
 */
package com.b2b.impm.Model;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class AndroidMultiPartEntity extends MultipartEntity {

    /**
     * Must be non-null, because every write calls it directly.
     */
    private final ProgressListener listener;

    public AndroidMultiPartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    public AndroidMultiPartEntity(final HttpMultipartMode mode, final ProgressListener listener) {
        super(mode);
        this.listener = listener;
    }

    public AndroidMultiPartEntity(HttpMultipartMode mode, final String boundary, final Charset charset, final ProgressListener listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }

    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream(outstream, this.listener));
    }


    public static interface ProgressListener{
        void transferred(long num);
    }

    public static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        private long transferred;

        public CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        /**
         * Sends the whole range to the wrapped stream in one call instead of using
         * FilterOutputStream's byte-by-byte default, so each byte is counted once. Writing 4096
         * bytes and then 100 bytes reports 4096 and then 4196.
         */
        public void write(byte[] buffer, int offset, int length) throws IOException {
            out.write(buffer, offset, length);
            transferred += length;
            this.listener.transferred(transferred);
        }

        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            this.listener.transferred(transferred);
        }
    }
}
