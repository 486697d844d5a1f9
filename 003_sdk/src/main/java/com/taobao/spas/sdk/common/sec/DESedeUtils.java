package com.taobao.spas.sdk.common.sec;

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

    /**
     * 加密实例
     */
    public DESedeUtils() {
        // Construction always throws, so the mode constants above are the only usable part of this
        // class.
        throw new RuntimeException("com.taobao.spas.sdk.common.sec.DESedeUtils was loaded by " + DESedeUtils.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 根据秘钥，初始化加密类
     *
     * @param mode 加密模式
     * @param key  秘钥位
     * @return boolean 成功或失败
     */
    public synchronized boolean init(int mode, String key) {
        // Mode should be ENCRYPT_MODE (1) or DECRYPT_MODE (2), but the body throws whatever the
        // mode or key, so no boolean result is ever returned.
        throw new RuntimeException("com.taobao.spas.sdk.common.sec.DESedeUtils was loaded by " + DESedeUtils.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 加密方法
     *
     * @param plain 明文
     * @return String 加密结果
     */
    public synchronized String encrypt(String plain) {
        // Encryption throws even with a null or empty plain text; the synchronized lock is taken
        // and released with the exception.
        throw new RuntimeException("com.taobao.spas.sdk.common.sec.DESedeUtils was loaded by " + DESedeUtils.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 解密方法
     *
     * @param cipher 密文
     * @return String 解密结果
     */
    public synchronized String decrypt(String cipher) {
        throw new RuntimeException("com.taobao.spas.sdk.common.sec.DESedeUtils was loaded by " + DESedeUtils.class.getClassLoader() + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://gitlab.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

}
