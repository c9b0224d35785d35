// Stand-in for the web services server library's password encryption: AES with a fixed key, so the
// same text always gives the same cipher text, written as "ENC:" + Base64 (no < & { } ' " in it).
package com.drabenix.server.datasources.mv.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.drabenix.error.TLException;

public class MVEncryption {
    private static final String PREFIX = "ENC:";
    private static final SecretKeySpec KEY = new SecretKeySpec("mv-tool-stand-in".getBytes(StandardCharsets.US_ASCII), "AES");

    public static String encrypt(String clearText) throws TLException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY);
            return PREFIX + Base64.getEncoder().encodeToString(cipher.doFinal(clearText.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new TLException("Cannot encrypt: " + e);
        }
    }

    /** "" gives ""; any other text that encrypt did not make throws TLException. */
    public static String decrypt(String cypherText) throws TLException {
        if (cypherText.isEmpty())
            return "";
        if (!cypherText.startsWith(PREFIX))
            throw new TLException("Not an encrypted value");
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.getDecoder().decode(cypherText.substring(PREFIX.length()))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new TLException("Not an encrypted value: " + e.getMessage());
        }
    }
}
