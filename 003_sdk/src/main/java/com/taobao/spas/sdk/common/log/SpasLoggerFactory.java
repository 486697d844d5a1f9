/*
 * Makes a class whose constructor and getLogger each throw a RuntimeException naming its class
 * loader, so neither an instance nor a Logger can be obtained.
 */
package com.taobao.spas.sdk.common.log;

import com.taobao.middleware.logger.Logger;

public class SpasLoggerFactory {
  public SpasLoggerFactory() {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLoggerFactory was loaded by "
        + SpasLoggerFactory.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * SpasLogger and SpasRollingLogger call this while initialising their static LOGGER fields, so
   * the exception surfaces as an ExceptionInInitializerError when either class is first used.
   */
  public static Logger getLogger(Class<?> clazz) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLoggerFactory was loaded by "
        + SpasLoggerFactory.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }
}
