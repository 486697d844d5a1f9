package com.taobao.spas.sdk.common.key;

import java.util.Map;

/**
 * Encrypt service. This placeholder throws whenever it is used outside the Pandora Container.
 */
public class EncryptService {
  /**
   * Every construction throws, so no instance ever exists; a subclass constructor fails too,
   * because its implicit super() call reaches this line.
   */
  public EncryptService() {
    // getClassLoader() returns null for a class on the bootstrap loader, and the concatenation
    // then prints "null".
    throw new RuntimeException(("com.taobao.spas.sdk.common.key.EncryptService was loaded by "
        + EncryptService.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * register encrypt key center
   *
   * @param keyId keyId
   * @param keyCenter encrypt key center
   */
  public static void registerKeyCenter(String keyId, EncryptKeyCenter keyCenter) {
    // Throws before anything is stored, so no key center is ever registered under keyId.
    throw new RuntimeException(("com.taobao.spas.sdk.common.key.EncryptService was loaded by "
        + EncryptService.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * encrypt data by key
   *
   * @param data data
   * @param keyId key id
   * @param algorithm encrypt algorithm
   * @param abilityParams encrypt params
   * @return encrypted data
   */
  public static String encryptData(String data, String keyId, String algorithm,
                                   Map<String, String> abilityParams) {
    // Never returns; callers get the RuntimeException, not null or the input, whatever the
    // arguments hold, null included.
    throw new RuntimeException(("com.taobao.spas.sdk.common.key.EncryptService was loaded by "
        + EncryptService.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * decrypt data by key
   *
   * @param data data
   * @param keyId key id
   * @param algorithm encrypt algorithm
   * @param abilityParams encrypt params
   * @return decrypted data
   */
  public static String decryptData(String data, String keyId, String algorithm,
                                   Map<String, String> abilityParams) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.key.EncryptService was loaded by "
        + EncryptService.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }
}
