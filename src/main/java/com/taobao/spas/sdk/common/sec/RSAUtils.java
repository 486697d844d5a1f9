package com.taobao.spas.sdk.common.sec;

import com.taobao.spas.sdk.common.codec.Base64;

import java.nio.charset.Charset;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 利用RSA算法进行加解密示例
 */
public class RSAUtils {

    /**
     * 加密模式为加密
     */
    public final static int ENCRYPT_MODE = 1;
    /**
     * 加密模式为解密
     */
    public final static int DECRYPT_MODE = 2;

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private Cipher cipher;

    /**
     * RSA实例
     */
    public RSAUtils() {
        // The constants share the values 1 and 2 with DESedeUtils and Cipher.
    }

    /**
     * 根据秘钥以及加密模式，初始化加密类
     *
     * @param mode 加密模式
     * @param key  秘钥字符串
     * @return boolean 成功或失败
     */
    public synchronized boolean init(int mode, String key) {
        // The key is Base64 text: X.509 for encrypting, PKCS#8 for decrypting.
        try {
            byte[] keyBytes = Base64.decodeBase64(key.getBytes(UTF8));
            KeyFactory factory = KeyFactory.getInstance("RSA");
            Key rsaKey = mode == ENCRYPT_MODE ? factory.generatePublic(new X509EncodedKeySpec(keyBytes))
                    : factory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            Cipher c = Cipher.getInstance("RSA");
            c.init(mode, rsaKey);
            cipher = c;
            return true;
        } catch (Exception e) {
            cipher = null;
            return false;
        }
    }

    /**
     * 加密方法，其中密钥应该为公钥
     *
     * @param src 需要加密的原数据
     * @return String 加密后的密文
     */
    public synchronized String encrypt(String src) {
        // Gives Base64 text, or null without a key or on failure.
        return CipherText.encrypt(cipher, src);
    }

    /**
     * 解密方法，其中密钥应该为私钥
     *
     * @param cipher 加密后的密文
     * @return String 原数据
     */
    public synchronized String decrypt(String cipher) {
        // Takes Base64 text; gives null without a key or on failure.
        return CipherText.decrypt(this.cipher, cipher);
    }
}
