package com.taobao.spas.sdk.common.sec;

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

    /**
     * RSA实例
     */
    public RSAUtils() {
        // Construction always throws; only the constants, which share the values 1 and 2 with
        // DESedeUtils, can be used.
        throw new RuntimeException("com.taobao.spas.sdk.common.sec.RSAUtils was loaded by " + RSAUtils.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 根据秘钥以及加密模式，初始化加密类
     *
     * @param key  秘钥字符串
     * @param mode 加密模式
     * @return boolean 成功或失败
     */
    public synchronized boolean init(int mode, String key) {
        // The parameter order is mode, then key, unlike the order in the Javadoc; the body throws
        // for every input, so neither order has any effect.
        throw new RuntimeException("com.taobao.spas.sdk.common.sec.RSAUtils was loaded by " + RSAUtils.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 加密方法，其中密钥应该为公钥
     *
     * @param src 需要加密的原数据
     * @return String 加密后的密文
     */
    public synchronized String encrypt(String src) {
        // Throws whatever the source text; the Javadoc expects a public key to have been set
        // through init.
        throw new RuntimeException("com.taobao.spas.sdk.common.sec.RSAUtils was loaded by " + RSAUtils.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 解密方法，其中密钥应该为私钥
     *
     * @param cipher 加密后的密文
     * @return String 原数据
     */
    public synchronized String decrypt(String cipher) {
        // Throws whatever the cipher text; the Javadoc expects a private key to have been set
        // through init.
        throw new RuntimeException("com.taobao.spas.sdk.common.sec.RSAUtils was loaded by " + RSAUtils.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }
}
