/*
 * Produces a fresh per-request nonce by hashing 16 bytes from one shared SecureRandom and
 * hex-encoding the digest.
 */
package com.lorsara.sdk.base.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * MD5 helpers for the request signature.
 */
public class MD5 {
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A new random nonce for each request: the lowercase hex MD5 of 16 random bytes.
     */
    public static String getNonce() {
        byte[] seed = new byte[16];
        RANDOM.nextBytes(seed);
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(seed)) {
                // %02x on a signed byte still gives two digits (-1 becomes ff), so 16 digest bytes
                // always make a 32-character nonce.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 is required on every Java platform, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }
}
