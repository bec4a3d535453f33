/*
 * Builds the Authorization header of a request from its method, path, host and port, together with
 * a key id and secret. The timestamp and nonce are generated on each call, so two signatures of
 * the same request differ.
 */
package com.xd.cn.common.net.rest;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * 生成请求的 MAC 签名 (Authorization 头).
 */
public class SignHelper {

    /**
     * The nonce alphabet has 36 characters, lower-case letters and digits, and every character is
     * drawn with equal chance.
     */
    private static final String NONCE_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * A single shared SecureRandom is used, so nonces are not predictable from earlier ones.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns MAC id="kid",ts="seconds",nonce="random",mac="base64 HMAC-SHA1" over
     * ts, nonce, method, path with query, host and port, each followed by a line break, and one
     * more empty line. An empty kid or key throws IllegalArgumentException.
     */
    public static String createToken(String method, String pathAndQuery, String host, int port, String kid, String macKey) {
        if (TextUtils.isEmpty(kid) || TextUtils.isEmpty(macKey)) {
            throw new IllegalArgumentException("sign failed: empty kid or mac key");
        }
        // The timestamp is in whole seconds, so 1700000000123 ms becomes "1700000000".
        String ts = String.valueOf(System.currentTimeMillis() / 1000);
        String nonce = createNonce(8);
        // The method is upper-cased, so "get" and "GET" sign the same way, and the string ends
        // with two line breaks: the port's own break and the empty line.
        String normalized = ts + "\n" + nonce + "\n" + method.toUpperCase() + "\n" + pathAndQuery + "\n"
                + host + "\n" + (port > 0 ? port : 80) + "\n" + "\n";
        String mac;
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(macKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            // NO_WRAP keeps the Base64 value on one line, since a line break would break the
            // header.
            mac = Base64.encodeToString(hmac.doFinal(normalized.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            // Algorithm or key errors are rethrown as the same exception type as the
            // empty-argument check, so callers need only one catch.
            throw new IllegalArgumentException("sign failed: " + e.getMessage());
        }
        return "MAC id=\"" + kid + "\",ts=\"" + ts + "\",nonce=\"" + nonce + "\",mac=\"" + mac + "\"";
    }

    private static String createNonce(int length) {
        StringBuilder builder = new StringBuilder(length);
        // Each of the eight nonce positions picks one index from 0 to 35.
        for (int i = 0; i < length; i++) {
            builder.append(NONCE_CHARS.charAt(RANDOM.nextInt(NONCE_CHARS.length())));
        }
        return builder.toString();
    }
}
