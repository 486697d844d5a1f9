/*
 * Every constructor and static method here throws a RuntimeException as soon as it is entered, so
 * no credential, key, listener, encryption or property operation ever completes through this
 * class. The message names the loader returned by SpasSdkClientFacade.class.getClassLoader(), so
 * the failure shows which class loader supplied this copy of the class and that a container loader
 * was expected. No method reads its arguments and the class holds no fields, so there is no shared
 * state and no call order to keep. Whichever method is called first fails, and catching the
 * exception and retrying gets the same failure each time.
 */
package com.taobao.spas.sdk.client;

import com.taobao.spas.sdk.client.identity.Credentials;
import com.taobao.spas.sdk.common.identity.SpasCredentialLoader;
import com.taobao.spas.sdk.common.key.EncryptKeyCenter;

import java.util.Map;

public class SpasSdkClientFacade {
    /**
     * The only constructor throws, so no instance can be made, and any subclass constructor must
     * chain to it and fail the same way.
     */
    public SpasSdkClientFacade() {
        // The message is rebuilt on every call by string concatenation; if the class came from the
        // bootstrap loader, getClassLoader() returns null and the message reads "loaded by null"
        // instead of failing.
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The String return type is never reached, so callers never see a null or empty key to check;
     * the exception arrives before any value.
     */
    public static String getAccessKey() {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Like getAccessKey, this never hands out a value, so code that reads both keys fails on
     * whichever call it makes first.
     */
    public static String getSecretKey() {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * A caller that would test the result with valid() never gets a Credentials object, not even
     * one with null keys; it gets the exception.
     */
    public static Credentials getCredential() {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The argument is never read or stored, whether null or filled in, so a later getCredential
     * call still throws rather than returning it.
     */
    public static void setCredential(final Credentials credentials) {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * No SpasCredentialLoader is ever created or returned, so nothing built on a loader can start
     * from this method.
     */
    public static SpasCredentialLoader getCredentialLoader() {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Each appName overload behaves exactly like its no-argument form. It throws before reading
     * the name, so a null, empty or unknown name changes nothing.
     */
    public static Credentials getCredential(String appName) {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static void setCredential(String appName, final Credentials credentials) {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static SpasCredentialLoader getCredentialLoader(String appName) {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The listener is not kept anywhere, so it is never called back, and registering the same
     * listener twice fails twice.
     */
    public static void registerCredentialListener(CredentialListener credentialListener) {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    public static void registerCredentialListener(String appName,
                                                  CredentialListener credentialListener) {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * Cleanup throws too; if a caller runs free() in a finally block, this exception replaces any
     * exception already propagating from the try block.
     */
    public static void free() {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The appName form gives no way to release one application's state without the same failure.
     */
    public static void free(String appName) {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * The version cannot be used to tell which copy of the class is loaded, since this call also
     * throws; the loader named in the message is the only clue it gives.
     */
    public static String getVersion() {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 注册keyCenter
     */
    public static void registerKeyCenter(String appName, EncryptKeyCenter keyCenter) {
        // The key center is not recorded for appName, so no later encryptData or decryptData call
        // can draw keys from it.
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 客户端数据加密接口（供在<b>客户端</b>及<b>服务端</b>使用）
     * 
     * @param data 待加密明文
     * @param account 加密用户身份（各公司主账号）
     * @param keyId 密钥ID
     * @param context 上下文信息
     * @return 加密后的密文
     */
    public static String encryptData(String data, String account, String keyId,
                                     Map<String, String> context) {
        // None of data, account, keyId or context is read, so empty text, a null context or an
        // unknown keyId all fail identically and no ciphertext is ever produced.
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * 服务端数据解密接口（<b>仅</b>供在<b>服务端</b>使用）
     * 
     * @param data 待解密密文
     * @param account 解密用户身份（各公司主账号）
     * @param keyId 密钥ID
     * @param context 上下文信息
     * @return 解密后的明文
     */
    public static String decryptData(String data, String account, String keyId,
                                     Map<String, String> context) {
        // Despite the server-only note above, the call throws on client and server alike, before
        // any argument is examined.
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * No property is recorded, so a value set here is never visible to any other method of the
     * class.
     */
    public static void setProperty(String key, String value) {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }

    /**
     * For any appName, including null, this fails exactly as setProperty does, and no
     * per-application setting is kept.
     */
    public static void setAppProperty(String appName, String key, String value) {
        throw new RuntimeException("com.taobao.spas.sdk.client.SpasSdkClientFacade was loaded by "
            + SpasSdkClientFacade.class.getClassLoader()
            + ", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://code.example/middleware-container/pandora-boot/wikis/faq for the solution.");
    }
}
