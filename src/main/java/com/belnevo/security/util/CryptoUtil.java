/*
 * Implements the RC4 stream cipher over text. encrypt turns a string into cipher bytes and
 * decryptToString reverses it, and both go through rc4Crypt. rc4Crypt rebuilds the key state from
 * the key string on every call, so calls share no state.
 */
package com.belnevo.security.util;

import java.io.UnsupportedEncodingException;

public class CryptoUtil {


    /**
     * Returns null when either argument is null; otherwise the output has the same length as the
     * UTF-8 encoding of content.
     */
    public static byte[] encrypt(String content, String key) {
        byte[] result = null;
        if (content == null || key == null) {
            return null;
        }
        try {
            result = content.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        result= rc4Crypt(result, key);

        return result;
    }

    public static String decryptToString(byte[] data, String key) {
        if (data == null || key == null) {
            return null;
        }
        return new String(rc4Crypt(data, key));
    }

    // RC4 key scheduling; returns null for a missing or empty key
    private static byte[] createKeyState(String keysource) {
        byte[] rc4key = null;
        byte[] vector = null;
        try {
            rc4key = keysource.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        vector = new byte[256];
        for (int i = 0; i < 256; i++) {
            vector[i] = (byte) i;
        }
        int nextstep = 0;
        // The check runs after the identity fill but before key mixing, so the modulus below never
        // divides by a zero key length.
        if (rc4key == null || rc4key.length == 0) {
            return null;
        }
        for (int i = 0; i < 256; i++) {
            // Each of the 256 steps adds a key byte (cycling through the key) and the current
            // entry to nextstep, masks the sum to 0..255, then swaps the two entries.
            nextstep = (nextstep + (rc4key[i % rc4key.length] & 0xff) + (vector[i] & 0xff)) & 0xff;
            byte temp = vector[i];
            vector[i] = vector[nextstep];
            vector[nextstep] = temp;
        }
        return vector;
    }

    // RC4 keystream XOR; the same call encrypts and decrypts
    private static byte[] rc4Crypt(byte[] content, String key) {
        byte[] vector = createKeyState(key);
        byte[] result = new byte[content.length];
        int nextStep = 0;
        int i = 0;
        // Per input byte, i advances by one and nextStep by vector[i], both wrapping at 256. The
        // two entries are swapped and the entry at their summed index is XORed with the input.
        // Because vector is rebuilt from the key on each call, running the output through again
        // restores the input.
        for (int index = 0; index < content.length; index++) {
            i++;
            i &= 0xff;
            nextStep += (vector[i] & 0xff);
            nextStep&= 0xff;
            byte temp = vector[i];
            vector[i] = vector[nextStep];
            vector[nextStep] = temp;
            int keyIndex = ((vector[i] & 0xff) + (vector[nextStep] & 0xff)) & 0xff;
            result[index] = (byte) (vector[keyIndex] ^ content[index]);
        }
        return result;
    }

}
