package com.connection.connect;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Framing of the trading protocol: each message is a 4-byte big-endian length followed by the
 * UTF-8 body. The body is the message type followed by tag=value fields, separated by SEP.
 */
public final class WireFormat {

    public static final char SEP = '\u0001';
    /** Stands for SEP inside a field's value (a message nested in a field, e.g. a DATA payload). */
    public static final char NESTED_SEP = '\u0002';
    public static final Charset CHARSET = StandardCharsets.UTF_8;
    public static final int MAX_FRAME = 16 * 1024 * 1024;

    private WireFormat() {
    }

    public static void writeFrame(OutputStream out, String body) throws IOException {
        byte[] data = body.getBytes(CHARSET);
        byte[] frame = new byte[data.length + 4];
        frame[0] = (byte) (data.length >>> 24);
        frame[1] = (byte) (data.length >>> 16);
        frame[2] = (byte) (data.length >>> 8);
        frame[3] = (byte) data.length;
        System.arraycopy(data, 0, frame, 4, data.length);
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    /** Reads one frame body, or returns null at the end of the stream. */
    public static byte[] readFrame(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        int len;
        try {
            len = din.readInt();
        } catch (EOFException e) {
            return null;
        }
        if (len < 0 || len > MAX_FRAME) {
            throw new IOException("bad frame length " + len);
        }
        byte[] data = new byte[len];
        din.readFully(data);
        return data;
    }

    /** The message type: the body up to the first separator. */
    public static String type(String body) {
        int i = body.indexOf(SEP);
        return i < 0 ? body : body.substring(0, i);
    }

    /** The tag=value fields of a body, in order; a repeated tag keeps its last value. */
    public static Map<String, String> fields(String body) {
        Map<String, String> map = new LinkedHashMap<>();
        String[] parts = body.split(String.valueOf(SEP), -1);
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                map.put(parts[i].substring(0, eq), parts[i].substring(eq + 1).replace(NESTED_SEP, SEP));
            }
        }
        return map;
    }

    public static String body(String type, Map<String, String> fields) {
        StringBuilder sb = new StringBuilder(type);
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append(SEP).append(e.getKey()).append('=').append(e.getValue().replace(SEP, NESTED_SEP));
        }
        return sb.toString();
    }
}
