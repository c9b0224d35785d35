// Stand-in for the web services server client library's Base64 encoder.
package com.drabenix.util.io;

/** Base64 (RFC 4648, with padding, no line breaks). */
public class Base64Encoder {

    public static String encodeBytes(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }
}
