/*
 * Mirrors every SpasLogger overload but passes its own Logger to SpasLogger.write, so formatting
 * and level routing are shared and only the target logger differs. Its Logger is fetched from
 * SpasLoggerFactory once, when this class initialises, and separately from SpasLogger's.
 */
package com.taobao.spas.sdk.common.log;

import com.taobao.middleware.logger.Logger;

/**
 * As SpasLogger, but writes the size-rolled spas_sdk_roll.log; the string after a code, or the
 * first of two strings, is the app or server name.
 */
public class SpasRollingLogger {

  /**
   * Passed explicitly on every call; the first call to SpasLogger.write also initialises
   * SpasLogger, which fetches that class's logger too.
   */
  private static final Logger LOGGER = SpasLoggerFactory.getLogger(SpasRollingLogger.class);

  public SpasRollingLogger() {
  }

  public static void info(String content) {
    // The level constants come from SpasLogger, so changing their values there changes how write
    // routes these calls.
    SpasLogger.write(LOGGER, SpasLogger.INFO, null, null, content, null);
  }

  public static void info(String appName, String content) {
    SpasLogger.write(LOGGER, SpasLogger.INFO, null, appName, content, null);
  }

  public static void warn(String content) {
    SpasLogger.write(LOGGER, SpasLogger.WARN, null, null, content, null);
  }

  public static void warn(String appName, String content) {
    SpasLogger.write(LOGGER, SpasLogger.WARN, null, appName, content, null);
  }

  public static void error(String appName, String content) {
    SpasLogger.write(LOGGER, SpasLogger.ERROR, null, appName, content, null);
  }

  public static void error(String content) {
    SpasLogger.write(LOGGER, SpasLogger.ERROR, null, null, content, null);
  }

  /**
   * With a null Throwable this is identical to error(appName, content).
   */
  public static void error(String appName, String content, Throwable t) {
    SpasLogger.write(LOGGER, SpasLogger.ERROR, null, appName, content, t);
  }

  public static void error(String content, Throwable t) {
    SpasLogger.write(LOGGER, SpasLogger.ERROR, null, null, content, t);
  }

  public static void info(SpasLogCode code, String appName) {
    SpasLogger.write(LOGGER, SpasLogger.INFO, code, appName, null, null);
  }

  public static void info(SpasLogCode code, String appName, String content) {
    SpasLogger.write(LOGGER, SpasLogger.INFO, code, appName, content, null);
  }

  public static void warn(SpasLogCode code, String appName) {
    SpasLogger.write(LOGGER, SpasLogger.WARN, code, appName, null, null);
  }

  public static void warn(SpasLogCode code, String appName, String content) {
    SpasLogger.write(LOGGER, SpasLogger.WARN, code, appName, content, null);
  }

  public static void error(SpasLogCode code, String appName, String content) {
    SpasLogger.write(LOGGER, SpasLogger.ERROR, code, appName, content, null);
  }

  public static void error(SpasLogCode code, String appName) {
    SpasLogger.write(LOGGER, SpasLogger.ERROR, code, appName, null, null);
  }

  public static void error(SpasLogCode code, String appName, String content, Throwable t) {
    SpasLogger.write(LOGGER, SpasLogger.ERROR, code, appName, content, t);
  }

  /**
   * Content is passed as null, so the line ends with the name before the stack trace.
   */
  public static void error(SpasLogCode code, String appName, Throwable t) {
    SpasLogger.write(LOGGER, SpasLogger.ERROR, code, appName, null, t);
  }
}
