package com.taobao.spas.sdk.common.codec;

/**
 * Both constructors and all static methods throw, so neither encoding nor decoding is available
 * through this class; the static methods fail even without an instance.
 */
public class Base64 {

    public Base64() {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", Base64.class.getName(), Base64.class.getClassLoader()));
    }

    /**
     * lineLength, lineSeparator and urlSafe are never read; the call fails the same way whatever
     * is passed.
     */
    public Base64(int lineLength, byte[] lineSeparator, boolean urlSafe) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", Base64.class.getName(), Base64.class.getClassLoader()));
    }

    public static byte[] encodeBase64(byte[] binaryData) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", Base64.class.getName(), Base64.class.getClassLoader()));
    }

    /**
     * isChunked, urlSafe and maxResultSize are ignored; the result is always an exception, never a
     * byte array.
     */
    public static byte[] encodeBase64(byte[] binaryData, boolean isChunked, boolean urlSafe, int maxResultSize) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", Base64.class.getName(), Base64.class.getClassLoader()));
    }

    /**
     * Throws for any input, including null or empty arrays, rather than returning a result.
     */
    public static byte[] decodeBase64(byte[] base64Data) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", Base64.class.getName(), Base64.class.getClassLoader()));
    }

    /**
     * A subclass cannot reach this either, since every constructor it could chain to throws.
     */
    protected boolean isInAlphabet(byte octet) {
        throw new RuntimeException(String.format("%s was loaded by %s, it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.corp.example/middleware-container/pandora-boot/wikis/faq for the solution.", Base64.class.getName(), Base64.class.getClassLoader()));
    }
}
