package com.taobao.spas.sdk.common.log;

/**
 * As in SpasLogger, every member throws a RuntimeException whose message is built on each call
 * from this class's loader, so nothing is ever written and the caller receives the exception.
 */
public class SpasRollingLogger {

  /**
   * Construction always throws, including through a subclass's implicit super() call.
   */
  public SpasRollingLogger() {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * The text is never read; null and empty content end in the same exception.
   */
  public static void info(String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * info(null, "x") does not compile, because this overload and info(SpasLogCode, String) both
   * match and neither is more specific; cast the null to choose.
   */
  public static void info(String msg, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void warn(String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * warn(null, "x") is ambiguous between this overload and warn(SpasLogCode, String).
   */
  public static void warn(String msg, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * error(null, "x") is ambiguous between this overload and error(SpasLogCode, String).
   */
  public static void error(String msg, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void error(String msg) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * t is not chained as the cause of the thrown exception, so its trace is not seen by the caller.
   */
  public static void error(String msg, String content, Throwable t) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * error("x", null) does not compile: this overload and error(String, String) both accept a null
   * second argument.
   */
  public static void error(String msg, Throwable t) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * Only null can be passed as code, since SpasLogCode has no constants.
   */
  public static void info(SpasLogCode code, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void info(SpasLogCode code, String msg, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void warn(SpasLogCode code, String msg) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void warn(SpasLogCode code, String msg, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void error(SpasLogCode code, String msg, String content) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  public static void error(SpasLogCode code, String msg) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * Passing a bare null as t is ambiguous with error(SpasLogCode, String, String) and needs a
   * cast.
   */
  public static void error(SpasLogCode code, String msg, String content, Throwable t) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }

  /**
   * error(code, "x", null) is ambiguous between this overload and error(SpasLogCode, String,
   * String).
   */
  public static void error(SpasLogCode code, String msg, Throwable t) {
    throw new RuntimeException(("com.taobao.spas.sdk.common.log.SpasRollingLogger was loaded by "
        + SpasRollingLogger.class.getClassLoader()
        + ", it should be loaded by Pandora Container. "
        + "Can not load this fake sdk class. please refer to "
        + "http://git.corp.example/middleware-container/pandora-boot/wikis/faq for the solution."));
  }
}
