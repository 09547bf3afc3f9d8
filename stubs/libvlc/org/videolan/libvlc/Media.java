/*
 * Stand-in for LibVLC's media (org.videolan.libvlc, the native VLC engine for Android).
 * It opens a local file or an http URL and takes the length from the MP4's mvhd header; an rtsp
 * URL is taken as a live stream with no length. A missing source or one with no mvhd is an error.
 */
package org.videolan.libvlc;

import android.net.Uri;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Media {

    private final String mLocation;
    private long mDuration = -1;

    /** A local file. */
    public Media(LibVLC libVLC, String path) {
        mLocation = path;
    }

    /** A URL (file, http or rtsp). */
    public Media(LibVLC libVLC, Uri uri) {
        mLocation = uri.toString();
    }

    /** Caching options only: nothing is buffered here. */
    public void addOption(String option) {
    }

    boolean isLive() {
        return mLocation.startsWith("rtsp:");
    }

    /**
     * Opens the source and reads its length. Blocking. Returns false when it cannot be opened or
     * holds no movie header.
     */
    public boolean parse() {
        if (isLive()) {
            mDuration = 0;
            return true;
        }
        InputStream in = null;
        HttpURLConnection conn = null;
        try {
            if (mLocation.startsWith("http:") || mLocation.startsWith("https:")) {
                conn = (HttpURLConnection) new URL(mLocation).openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(10000);
                if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return false;
                }
                in = conn.getInputStream();
            } else {
                String path = mLocation.startsWith("file:") ? Uri.parse(mLocation).getPath() : mLocation;
                File f = new File(path);
                if (!f.isFile()) {
                    return false;
                }
                in = new FileInputStream(f);
            }
            mDuration = readMvhdDuration(new DataInputStream(in), Long.MAX_VALUE);
            return mDuration >= 0;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) in.close();
            } catch (IOException ignored) {
            }
            if (conn != null) conn.disconnect();
        }
    }

    /** Length in ms after parse(); 0 for a live stream. */
    public long getDuration() {
        return mDuration;
    }

    /** Walks the boxes (descending into moov) until mvhd; returns its duration in ms, or -1. */
    private static long readMvhdDuration(DataInputStream in, long limit) throws IOException {
        long read = 0;
        while (read + 8 <= limit) {
            long size;
            String type;
            try {
                size = in.readInt() & 0xffffffffL;
            } catch (EOFException e) {
                return -1;
            }
            byte[] t = new byte[4];
            in.readFully(t);
            type = new String(t, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            }
            if (size != 0 && size < header) {
                return -1;
            }
            long body = size == 0 ? Long.MAX_VALUE : size - header;
            if (type.equals("moov")) {
                return readMvhdDuration(in, body);
            }
            if (type.equals("mvhd")) {
                int version = in.readUnsignedByte();
                in.skipBytes(3);
                long timescale;
                long duration;
                if (version == 1) {
                    in.readLong();
                    in.readLong();
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readLong();
                } else {
                    in.readInt();
                    in.readInt();
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readInt() & 0xffffffffL;
                }
                return timescale == 0 ? -1 : duration * 1000 / timescale;
            }
            skipFully(in, body);
            read += size;
        }
        return -1;
    }

    private static void skipFully(InputStream in, long n) throws IOException {
        while (n > 0) {
            long s = in.skip(n);
            if (s <= 0) {
                if (in.read() < 0) throw new EOFException();
                s = 1;
            }
            n -= s;
        }
    }

    public void release() {
    }
}
