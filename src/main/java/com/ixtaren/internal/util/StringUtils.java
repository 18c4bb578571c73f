/*
 * String helpers: gzip compression and decompression, stack-trace capture and line indenting. gzip
 * and gunzip form a round-trip pair over the platform default charset.
 */
package com.ixtaren.internal.util;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class StringUtils {
    public static final String TAG = StringUtils.class.getSimpleName();

    public static byte[] gzip(String str){
        // An empty string yields null, not an empty gzip stream, so callers must handle null here
        // as well as after an IOException.
        if(str.length()==0){
            return null;
        }
        ByteArrayOutputStream obj=new ByteArrayOutputStream();
        GZIPOutputStream gzip = null;
        try {
            gzip = new GZIPOutputStream(obj);
            gzip.write(str.getBytes());
            gzip.flush();
            // Closing writes the gzip trailer, so it must happen before toByteArray. The later
            // closes in finally are quiet repeats.
            gzip.close();
            return obj.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(obj);
            IoUtils.closeQuietly(gzip);
        }
    }

    public static String gunzip(byte[] array) {
        // Only the two-byte gzip header is checked. Truncated or corrupt data past it surfaces as
        // an IOException and a null return.
        if(!isGzipped(array)) {
            throw new IllegalArgumentException("byte-array with length " + array.length + " is not gzipped!");
        }

        try {
            GZIPInputStream gis = new GZIPInputStream(new ByteArrayInputStream(array));
            // The reader decodes with the platform default charset, matching the getBytes call in
            // gzip.
            BufferedReader bf = new BufferedReader(new InputStreamReader(gis));
            StringWriter sw   = new StringWriter();
            char[] chars      = new char[4096 /* 4K */];

            // 0xFFFFffff is the int -1, which read returns at end of stream.
            for(int len; 0xFFFFffff != (len = bf.read(chars)); /* EMPTY */) {
                sw.write(chars, 0, len);
            }

            return sw.toString();
        }
        catch (IOException e) {
            return  null;
        }
    }

    public static String stackTraceToString(Throwable t) {
        final StringWriter sw = new StringWriter();
        final PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        return sw.toString();
    }

    public static String indent(String value) {
        // For example, "a\nb" becomes "    a\n    b".
        return indentWith(value, "    ");
    }

    private static String indentWith(String value, String indentToUse) {
        final StringBuilder builder = new StringBuilder();
        // split drops trailing empty strings, so "a\n" yields only "    a". An empty value yields
        // one empty line, giving "    ".
        for (final String line : value.split("\n")) {
            builder.append(indentToUse).append(line).append('\n');
        }
        // Remove trailing newline.
        builder.setLength(builder.length() - 1);
        return builder.toString();
    }

    private static boolean isGzipped(final byte[] array) {
        // GZIP_MAGIC is stored low byte first, so a gzip stream starts 0x1f, 0x8b. Null or
        // one-byte arrays return false.
        return !(array == null || array.length < 2) && (array[0] == (byte) (GZIPInputStream.GZIP_MAGIC)
                && array[1] == (byte) (GZIPInputStream.GZIP_MAGIC >> 8));

    }
}
