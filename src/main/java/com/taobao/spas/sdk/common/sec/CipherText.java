package com.taobao.spas.sdk.common.sec;

import com.taobao.spas.sdk.common.codec.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;

/**
 * Text in and out of an initialised Cipher: the cipher side is Base64 text, the plain side UTF-8;
 * null without a cipher or on failure.
 */
final class CipherText {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Any failure, including a null cipher or input, yields null, so callers cannot tell causes
     * apart.
     */
    static String encrypt(Cipher cipher, String plain) {
        try {
            return new String(Base64.encodeBase64(cipher.doFinal(plain.getBytes(UTF8))), UTF8);
        } catch (Exception e) {
            return null;
        }
    }

    static String decrypt(Cipher cipher, String text) {
        try {
            // The Base64 text is decoded first, and the result is read as UTF-8.
            return new String(cipher.doFinal(Base64.decodeBase64(text.getBytes(UTF8))), UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
