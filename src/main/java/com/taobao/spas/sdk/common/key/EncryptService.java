package com.taobao.spas.sdk.common.key;

import com.taobao.spas.sdk.common.sec.DESedeUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Encrypt service: data between two applications is encrypted with DESede under the key that the
 * key center registered for the first application gives for the pair.
 */
public class EncryptService {

  private static final Map<String, EncryptKeyCenter> keyCenters = new ConcurrentHashMap<String, EncryptKeyCenter>();

  public EncryptService() {
  }

  /**
   * register encrypt key center
   *
   * @param appName application the key center serves
   * @param keyCenter encrypt key center
   */
  public static void registerKeyCenter(String appName, EncryptKeyCenter keyCenter) {
    if (appName == null || keyCenter == null) {
      return;
    }
    keyCenters.put(appName, keyCenter);
  }

  /**
   * encrypt data by the key shared by appName and peerAppName
   *
   * @param appName application whose key center gives the key
   * @param peerAppName peer application
   * @param data data
   * @param params params handed to the key center
   * @return encrypted data, or null without a key center or key
   */
  public static String encryptData(String appName, String peerAppName, String data,
                                   Map<String, String> params) {
    DESedeUtils cipher = getCipher(appName, peerAppName, params, DESedeUtils.ENCRYPT_MODE);
    return cipher == null || data == null ? null : cipher.encrypt(data);
  }

  /**
   * decrypt data by the key shared by appName and peerAppName
   *
   * @param appName application whose key center gives the key
   * @param peerAppName peer application
   * @param data encrypted data
   * @param params params handed to the key center
   * @return decrypted data, or null without a key center or key
   */
  public static String decryptData(String appName, String peerAppName, String data,
                                   Map<String, String> params) {
    DESedeUtils cipher = getCipher(appName, peerAppName, params, DESedeUtils.DECRYPT_MODE);
    return cipher == null || data == null ? null : cipher.decrypt(data);
  }

  private static DESedeUtils getCipher(String appName, String peerAppName, Map<String, String> params, int mode) {
    EncryptKeyCenter keyCenter = appName == null ? null : keyCenters.get(appName);
    String key = keyCenter == null ? null : keyCenter.getKey(appName, peerAppName, params);
    DESedeUtils cipher = new DESedeUtils();
    return key != null && cipher.init(mode, key) ? cipher : null;
  }
}
