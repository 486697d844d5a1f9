package com.taobao.spas.sdk.common.sec;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 利用DESede算法进行加解密示例
 */
public class DESedeUtils {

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
     * 加密实例
     */
    public DESedeUtils() {
        // init sets the key and the mode before encrypt or decrypt can be used.
    }

    /**
     * 根据秘钥，初始化加密类
     *
     * @param mode 加密模式
     * @param key  秘钥位
     * @return boolean 成功或失败
     */
    public synchronized boolean init(int mode, String key) {
        // Mode should be ENCRYPT_MODE (1) or DECRYPT_MODE (2); the key is text whose first 24
        // UTF-8 bytes make the DESede key, so a shorter key fails.
        try {
            Cipher c = Cipher.getInstance("DESede");
            c.init(mode, SecretKeyFactory.getInstance("DESede").generateSecret(new DESedeKeySpec(key.getBytes(UTF8))));
            cipher = c;
            return true;
        } catch (Exception e) {
            cipher = null;
            return false;
        }
    }

    /**
     * 加密方法
     *
     * @param plain 明文
     * @return String 加密结果
     */
    public synchronized String encrypt(String plain) {
        // Gives the Base64 text of the cipher, or null without a key or on failure.
        return CipherText.encrypt(cipher, plain);
    }

    /**
     * 解密方法
     *
     * @param cipher 密文
     * @return String 解密结果
     */
    public synchronized String decrypt(String cipher) {
        return CipherText.decrypt(this.cipher, cipher);
    }

}
