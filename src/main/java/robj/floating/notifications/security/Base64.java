/*
 * Wraps android.util.Base64: encode writes one unbroken line, and decode throws
 * IllegalArgumentException on malformed input.
 */
package robj.floating.notifications.security;

/**
 * Standard Base64 text for the bytes that Crypto stores in preferences and in the date marker.
 */
final class Base64 {

    static String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }

    static byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }
}
