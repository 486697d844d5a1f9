/*
 * Builds one log line from an optional code, an optional name and optional content, then routes it
 * by level to a Logger. Each public overload fixes the level and passes its arguments to write,
 * with null in the unused slots. SpasRollingLogger calls the same write with its own Logger. The
 * Logger here is fetched once when the class initialises.
 */
package com.taobao.spas.sdk.common.log;

import com.taobao.middleware.logger.Logger;

/**
 * Writes spas_sdk.log through SpasLoggerFactory's logger. In every overload the string after a
 * code, or the first of two strings, is the app or server name (may be null); the other string is
 * the content. A line shows the code with its description, the name and the content, and a
 * Throwable's stack trace follows it.
 */
public class SpasLogger {

  private static final Logger LOGGER = SpasLoggerFactory.getLogger(SpasLogger.class);

  /**
   * These are package-private so SpasRollingLogger can pass them to write; any level other than
   * INFO or WARN is logged as an error.
   */
  static final int INFO = 0;
  static final int WARN = 1;
  static final int ERROR = 2;

  public SpasLogger() {
  }

  /**
   * Each part is appended only when non-null and ends with a space, so missing parts leave no
   * gaps; a null code, name "app" and content "x" give "[app] x".
   */
  static void write(Logger logger, int level, SpasLogCode code, String appName, String content, Throwable t) {
    StringBuilder sb = new StringBuilder();
    if (code != null) {
      // getDescription is called for every non-null code, so any overload that takes a code
      // reaches the SpasLogCode accessor.
      sb.append(code.name()).append(' ').append(code.getDescription()).append(' ');
    }
    if (appName != null) {
      sb.append('[').append(appName).append("] ");
    }
    if (content != null) {
      sb.append(content);
    }
    // trim removes the trailing space left when content is null, so a name alone yields "[app]";
    // with all three parts null the line is empty.
    String line = sb.toString().trim();
    if (level == INFO) {
      logger.info(line);
    } else if (level == WARN) {
      logger.warn(line);
    } else {
      // Only this branch passes the Throwable; info and warn drop it, and no public info or warn
      // overload supplies one.
      logger.error(line, t);
    }
  }

  public static void info(String content) {
    write(LOGGER, INFO, null, null, content, null);
  }

  public static void info(String appName, String content) {
    write(LOGGER, INFO, null, appName, content, null);
  }

  public static void warn(String content) {
    write(LOGGER, WARN, null, null, content, null);
  }

  public static void warn(String appName, String content) {
    write(LOGGER, WARN, null, appName, content, null);
  }

  public static void error(String appName, String content) {
    write(LOGGER, ERROR, null, appName, content, null);
  }

  public static void error(String content) {
    write(LOGGER, ERROR, null, null, content, null);
  }

  /**
   * With a null Throwable this behaves the same as error(appName, content).
   */
  public static void error(String appName, String content, Throwable t) {
    write(LOGGER, ERROR, null, appName, content, t);
  }

  public static void error(String content, Throwable t) {
    write(LOGGER, ERROR, null, null, content, t);
  }

  public static void info(SpasLogCode code, String appName) {
    write(LOGGER, INFO, code, appName, null, null);
  }

  public static void info(SpasLogCode code, String appName, String content) {
    write(LOGGER, INFO, code, appName, content, null);
  }

  public static void warn(SpasLogCode code, String appName) {
    write(LOGGER, WARN, code, appName, null, null);
  }

  public static void warn(SpasLogCode code, String appName, String content) {
    write(LOGGER, WARN, code, appName, content, null);
  }

  public static void error(SpasLogCode code, String appName, String content) {
    write(LOGGER, ERROR, code, appName, content, null);
  }

  public static void error(SpasLogCode code, String appName) {
    write(LOGGER, ERROR, code, appName, null, null);
  }

  public static void error(SpasLogCode code, String appName, String content, Throwable t) {
    write(LOGGER, ERROR, code, appName, content, t);
  }

  /**
   * Content is null here, so the line holds only the code, its description and the name before the
   * stack trace.
   */
  public static void error(SpasLogCode code, String appName, Throwable t) {
    write(LOGGER, ERROR, code, appName, null, t);
  }
}
