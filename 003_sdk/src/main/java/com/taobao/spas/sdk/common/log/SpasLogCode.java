/*
 * Declares an enum with no constants whose two accessors each throw a RuntimeException naming the
 * class loader that loaded it, so the type can be referenced but calling either accessor fails.
 */
package com.taobao.spas.sdk.common.log;

public enum SpasLogCode {

  /**
   * The lone semicolon ends an empty constant list; Java needs it before the methods can be
   * declared.
   */
  ;

  public int getValue() {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogCode was loaded by "
        + SpasLogCode.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public String getDescription() {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogCode was loaded by "
        + SpasLogCode.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

}
