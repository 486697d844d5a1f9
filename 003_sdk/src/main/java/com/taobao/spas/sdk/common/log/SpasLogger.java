package com.taobao.spas.sdk.common.log;

/**
 * Every constructor and method throws a RuntimeException naming this class's loader, so a log call
 * propagates out of its caller and writes nothing.
 */
public class SpasLogger {

  /**
   * The constructor throws, so neither direct nor subclass instances can be created.
   */
  public SpasLogger() {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void info(String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * A call like info(null, "x") does not compile, because info(String, String) and
   * info(SpasLogCode, String) both match and neither is more specific; casting the null picks one.
   */
  public static void info(String msg, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void warn(String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * warn(null, "x") is ambiguous between warn(String, String) and warn(SpasLogCode, String) in the
   * same way.
   */
  public static void warn(String msg, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * error(null, "x") is ambiguous between this overload and error(SpasLogCode, String).
   */
  public static void error(String msg, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void error(String msg) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * t is not attached to the thrown exception, so its stack trace is absent from what the caller
   * receives.
   */
  public static void error(String msg, String content, Throwable t) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * error("x", null) does not compile: this overload and error(String, String) both accept the
   * null second argument.
   */
  public static void error(String msg, Throwable t) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * The SpasLogCode overloads can only be given null, since that enum declares no constants.
   */
  public static void info(SpasLogCode code, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void info(SpasLogCode code, String msg, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void warn(SpasLogCode code, String msg) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void warn(SpasLogCode code, String msg, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void error(SpasLogCode code, String msg, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void error(SpasLogCode code, String msg) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * A null Throwable literal here is ambiguous with error(SpasLogCode, String, String) unless it
   * is cast.
   */
  public static void error(SpasLogCode code, String msg, String content, Throwable t) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void error(SpasLogCode code, String msg, Throwable t) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasLogger was loaded by "
        + SpasLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }
}
