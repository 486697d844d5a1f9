/*
 * All overloads end in sign(byte[], String, SigningAlgorithm). The list and map forms render a
 * SortedParamList to text, the text forms encode it with UTF8, and the byte form computes the Mac.
 * Only the byte form catches errors and wraps them in SpasException with the algorithm name, so a
 * null text or map fails earlier with a NullPointerException.
 */
package com.taobao.spas.sdk.common.sign;

import com.taobao.spas.sdk.common.SpasException;
import com.taobao.spas.sdk.common.codec.Base64;
import com.taobao.spas.sdk.common.param.ParamNode;
import com.taobao.spas.sdk.common.param.SortedParamList;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC signatures, Base64-encoded without line breaks. The algorithm defaults to HmacSHA1; text is
 * signed as UTF-8 bytes, and parameter lists and maps as a SortedParamList's toString().
 */
public class SpasSigner {

    /**
     * Charset used alike for data text, the secret key and the Base64 result.
     */
    public static Charset UTF8 = Charset.forName("UTF-8");

    public SpasSigner() {
    }

    public static String sign(String data, String sk) {
        return sign(data, sk, SigningAlgorithm.HmacSHA1);
    }

    public static String sign(String data, String sk, SigningAlgorithm signMethod) {
        return sign(data.getBytes(UTF8), sk, signMethod);
    }

    public static String sign(byte[] data, String sk) {
        return sign(data, sk, SigningAlgorithm.HmacSHA1);
    }

    public static String sign(byte[] data, String sk, SigningAlgorithm signMethod) {
        // A null signMethod falls back to HmacSHA1; the chosen value's toString() must be a Mac
        // algorithm name that the installed JCA providers know.
        String algorithm = (signMethod == null ? SigningAlgorithm.HmacSHA1 : signMethod).toString();
        try {
            Mac mac = Mac.getInstance(algorithm);
            // A null sk throws NullPointerException here, inside the try, so it surfaces as
            // SpasException.
            mac.init(new SecretKeySpec(sk.getBytes(UTF8), algorithm));
            // Base64 output is ASCII, so decoding it as UTF-8 keeps every character.
            return new String(Base64.encodeBase64(mac.doFinal(data)), UTF8);
        } catch (Exception e) {
            throw new SpasException("Failed to sign with " + algorithm, e);
        }
    }


    /**
     * The parameters are sorted before signing, so callers may pass them in any order.
     */
    public static String sign(List<ParamNode> schemaList, String sk) {
        return sign(schemaList, sk, SigningAlgorithm.HmacSHA1);
    }

    public static String sign(List<ParamNode> schemaList, String sk, SigningAlgorithm signMethod) {
        SortedParamList paramList = new SortedParamList();
        paramList.addAll(schemaList);
        return sign(paramList.toString(), sk, signMethod);
    }


    public static String sign(Map<String, String> params, String sk) {
        return sign(params, sk, SigningAlgorithm.HmacSHA1);
    }

    public static String sign(Map<String, String> params, String sk, SigningAlgorithm signMethod) {
        SortedParamList paramList = new SortedParamList();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each entry becomes one ParamNode, with a null value passed through unchanged.
            paramList.add(new ParamNode(entry.getKey(), entry.getValue()));
        }
        return sign(paramList.toString(), sk, signMethod);
    }
}
