/*
 * Tests signing, Base64 and two cipher helpers against JDK results. SortedParamList orders
 * parameters and renders them as raw or form-encoded text. SpasSigner is compared with a JDK Mac
 * over the same bytes, for every SigningAlgorithm and for each input form: string, bytes,
 * parameter list and map. Base64 is checked against java.util.Base64 for standard, URL-safe and
 * chunked output. DESedeUtils and RSAUtils are each used as a pair, one instance set up to encrypt
 * and one to decrypt, and bad input must yield null or false instead of an exception.
 */
package com.taobao.spas.sdk.common;

import com.taobao.spas.sdk.common.codec.Base64;
import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.param.SortedParamList;
import com.taobao.spas.sdk.common.sec.DESedeUtils;
import com.taobao.spas.sdk.common.sec.RSAUtils;
import com.taobao.spas.sdk.common.sign.SigningAlgorithm;
import com.taobao.spas.sdk.common.sign.SpasSigner;
import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class SignAndCryptoTest {

    /**
     * Long enough for a 24-byte DESede key; the key "short" is expected to be refused.
     */
    private static final String SK = "secret-key-of-24-bytes-or-more";

    @Test
    public void paramListSortsByNameThenValueAndEncodes() {
        SortedParamList list = new SortedParamList();
        list.addAll(Arrays.asList(new ParamNode("b", "x y"), new ParamNode("a", "2"), new ParamNode("a", "1")));
        // Equal names are ordered by value, so a=1 comes before a=2. The raw form keeps the space,
        // and toString encodes it as +.
        assertEquals("a=1&a=2&b=x y", list.toRawString());
        assertEquals("a=1&a=2&b=x+y", list.toString());
    }

    @Test
    public void everyFormSignsTheSameBytesWithEachAlgorithm() throws Exception {
        for (SigningAlgorithm algorithm : SigningAlgorithm.values()) {
            // The enum constant names double as the JCE Mac algorithm names.
            Mac mac = Mac.getInstance(algorithm.name());
            mac.init(new SecretKeySpec(SK.getBytes(StandardCharsets.UTF_8), algorithm.name()));
            String expected = java.util.Base64.getEncoder().encodeToString(mac.doFinal("a=1&b=x+y".getBytes(StandardCharsets.UTF_8)));
            assertEquals(expected, SpasSigner.sign("a=1&b=x+y", SK, algorithm));
            assertEquals(expected, SpasSigner.sign("a=1&b=x+y".getBytes(StandardCharsets.UTF_8), SK, algorithm));
            // The list and the map are given in another order, yet sign to the same "a=1&b=x+y",
            // so these forms are sorted and form-encoded before signing.
            assertEquals(expected, SpasSigner.sign(Arrays.asList(new ParamNode("b", "x y"), new ParamNode("a", "1")), SK, algorithm));
            Map<String, String> map = new HashMap<String, String>();
            map.put("b", "x y");
            map.put("a", "1");
            assertEquals(expected, SpasSigner.sign(map, SK, algorithm));
        }
        // A null algorithm must sign the same as HmacSHA1.
        assertEquals(SpasSigner.sign("data", SK, SigningAlgorithm.HmacSHA1), SpasSigner.sign("data", SK, null));
    }

    @Test
    public void base64AlphabetsChunkingAndLimit() {
        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            // i * 7 - 3 spreads values across the byte range, negatives included. 100 bytes give
            // 34 groups of 4, or 136 characters, so chunked output spans two lines.
            data[i] = (byte) (i * 7 - 3);
        }
        String std = new String(Base64.encodeBase64(data), StandardCharsets.US_ASCII);
        assertEquals(java.util.Base64.getEncoder().encodeToString(data), std);
        // Arguments: not chunked, URL-safe alphabet, no size limit. The URL-safe output carries no
        // padding.
        String url = new String(Base64.encodeBase64(data, false, true, Integer.MAX_VALUE), StandardCharsets.US_ASCII);
        assertEquals(java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(data), url);
        String chunked = new String(Base64.encodeBase64(data, true, false, Integer.MAX_VALUE), StandardCharsets.US_ASCII);
        // Chunked output breaks after 76 characters with CRLF and ends with CRLF; decoding ignores
        // those line breaks.
        assertEquals(std.substring(0, 76) + "\r\n" + std.substring(76) + "\r\n", chunked);
        assertArrayEquals(data, Base64.decodeBase64(chunked.getBytes(StandardCharsets.US_ASCII)));
        assertArrayEquals(data, Base64.decodeBase64(url.getBytes(StandardCharsets.US_ASCII)));
        try {
            // A maximum size of 10 is below the 136-character output, so encoding throws
            // IllegalArgumentException.
            Base64.encodeBase64(data, false, false, 10);
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void desedeRoundTripAndBadInput() {
        DESedeUtils enc = new DESedeUtils();
        assertTrue(enc.init(DESedeUtils.ENCRYPT_MODE, SK));
        String cipher = enc.encrypt("plain text");
        DESedeUtils dec = new DESedeUtils();
        assertTrue(dec.init(DESedeUtils.DECRYPT_MODE, SK));
        assertEquals("plain text", dec.decrypt(cipher));
        // Text that is not valid Base64 ciphertext decrypts to null instead of throwing.
        assertNull(dec.decrypt("not base64 cipher"));
        assertFalse(new DESedeUtils().init(DESedeUtils.ENCRYPT_MODE, "short"));
    }

    @Test
    public void rsaRoundTripAndBadKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        RSAUtils enc = new RSAUtils();
        // The public key goes in as Base64 of its X.509 encoding, and the private key below as
        // Base64 of its PKCS#8 encoding.
        assertTrue(enc.init(RSAUtils.ENCRYPT_MODE, java.util.Base64.getEncoder().encodeToString(pair.getPublic().getEncoded())));
        String cipher = enc.encrypt("licence");
        RSAUtils dec = new RSAUtils();
        assertTrue(dec.init(RSAUtils.DECRYPT_MODE, java.util.Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded())));
        assertEquals("licence", dec.decrypt(cipher));
        // A cipher that does not fit this key decrypts to null.
        assertNull(dec.decrypt("AAAA"));
        // A Base64 string that is not a key makes init return false.
        assertFalse(new RSAUtils().init(RSAUtils.DECRYPT_MODE, "bm90IGEga2V5"));
    }
}
