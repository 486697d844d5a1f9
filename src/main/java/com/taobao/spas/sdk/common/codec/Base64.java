package com.taobao.spas.sdk.common.codec;

import java.nio.charset.StandardCharsets;

/**
 * Base64 in the standard and the URL-safe alphabet; the work is handed on to java.util.Base64.
 */
public class Base64 {

    private static final int MIME_CHUNK_SIZE = 76;

    private static final byte[] CHUNK_SEPARATOR = {'\r', '\n'};

    private final int lineLength;

    private final byte[] lineSeparator;

    private final boolean urlSafe;

    public Base64() {
        this(0, CHUNK_SEPARATOR, false);
    }

    /**
     * @param lineLength    length of an encoded line, 0 or less for no line breaks
     * @param lineSeparator bytes ending each line
     * @param urlSafe       whether '-' and '_' stand for '+' and '/'
     */
    public Base64(int lineLength, byte[] lineSeparator, boolean urlSafe) {
        this.lineLength = lineLength;
        this.lineSeparator = lineSeparator == null ? CHUNK_SEPARATOR : lineSeparator.clone();
        this.urlSafe = urlSafe;
    }

    public static byte[] encodeBase64(byte[] binaryData) {
        return encodeBase64(binaryData, false, false, Integer.MAX_VALUE);
    }

    /**
     * @param isChunked     break the output into 76-character lines, each ended by CRLF
     * @param urlSafe       use the URL-safe alphabet, without padding
     * @param maxResultSize largest output allowed
     * @throws IllegalArgumentException when the output would be larger than maxResultSize
     */
    public static byte[] encodeBase64(byte[] binaryData, boolean isChunked, boolean urlSafe, int maxResultSize) {
        if (binaryData == null || binaryData.length == 0) {
            return binaryData;
        }
        Base64 codec = isChunked ? new Base64(MIME_CHUNK_SIZE, CHUNK_SEPARATOR, urlSafe) : new Base64(0, null, urlSafe);
        byte[] result = codec.encode(binaryData);
        if (result.length > maxResultSize) {
            throw new IllegalArgumentException("Input array too big, the output array would be bigger ("
                    + result.length + ") than the specified maximum size of " + maxResultSize);
        }
        return result;
    }

    /**
     * Decodes either alphabet; bytes outside it, such as line breaks, are skipped.
     */
    public static byte[] decodeBase64(byte[] base64Data) {
        if (base64Data == null) {
            return null;
        }
        Base64 codec = new Base64();
        StringBuilder sb = new StringBuilder(base64Data.length);
        for (byte b : base64Data) {
            if (b != '=' && codec.isInAlphabet(b)) {
                sb.append(b == '-' ? '+' : b == '_' ? '/' : (char) b);
            }
        }
        if (sb.length() % 4 == 1) {
            sb.setLength(sb.length() - 1);
        }
        while (sb.length() % 4 != 0) {
            sb.append('=');
        }
        return java.util.Base64.getDecoder().decode(sb.toString());
    }

    private byte[] encode(byte[] binaryData) {
        byte[] encoded = urlSafe ? java.util.Base64.getUrlEncoder().withoutPadding().encode(binaryData)
                : java.util.Base64.getEncoder().encode(binaryData);
        if (lineLength <= 0) {
            return encoded;
        }
        StringBuilder sb = new StringBuilder();
        String text = new String(encoded, StandardCharsets.US_ASCII);
        String separator = new String(lineSeparator, StandardCharsets.US_ASCII);
        for (int i = 0; i < text.length(); i += lineLength) {
            sb.append(text, i, Math.min(text.length(), i + lineLength)).append(separator);
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * @return whether the byte belongs to either alphabet or is the pad '='
     */
    protected boolean isInAlphabet(byte octet) {
        return (octet >= 'A' && octet <= 'Z') || (octet >= 'a' && octet <= 'z') || (octet >= '0' && octet <= '9')
                || octet == '+' || octet == '/' || octet == '-' || octet == '_' || octet == '=';
    }
}
