package com.taobao.spas.sdk.common.sign;

import com.taobao.spas.sdk.common.param.ParamNode;

import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

/**
 * Every sign overload throws the same loader error, whatever the data, key or algorithm, including
 * null or empty input.
 */
public class SpasSigner {
    /**
     * Never assigned here, so it stays null; reading it does not throw, unlike every method in
     * this class.
     */
    public static Charset UTF8;

    /**
     * Always throws, so this class cannot be instantiated from this copy.
     */
    public SpasSigner() {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.sign.SpasSigner was loaded by ").append(SpasSigner.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Signing a string always fails here; nothing is computed and no signature is returned.
     */
    public static String sign(String data, String sk) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.sign.SpasSigner was loaded by ").append(SpasSigner.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * The algorithm argument can only be null, as SigningAlgorithm declares no constants; the call
     * throws either way.
     */
    public static String sign(String data, String sk, SigningAlgorithm signMethod) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.sign.SpasSigner was loaded by ").append(SpasSigner.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    /**
     * Byte-array input is not read; the call throws before touching it.
     */
    public static String sign(byte[] data, String sk) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.sign.SpasSigner was loaded by ").append(SpasSigner.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    public static String sign(byte[] data, String sk, SigningAlgorithm signMethod) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.sign.SpasSigner was loaded by ").append(SpasSigner.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }


    /**
     * The parameter list is never read or ordered; the call always throws.
     */
    public static String sign(List<ParamNode> schemaList, String sk) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.sign.SpasSigner was loaded by ").append(SpasSigner.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    public static String sign(List<ParamNode> schemaList, String sk, SigningAlgorithm signMethod) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.sign.SpasSigner was loaded by ").append(SpasSigner.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }


    /**
     * The map is never read; the call always throws, even when the map is empty.
     */
    public static String sign(Map<String, String> params, String sk) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.sign.SpasSigner was loaded by ").append(SpasSigner.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }

    public static String sign(Map<String, String> params, String sk, SigningAlgorithm signMethod) {
        throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.common.sign.SpasSigner was loaded by ").append(SpasSigner.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/faq for the solution.").toString());
    }
}
