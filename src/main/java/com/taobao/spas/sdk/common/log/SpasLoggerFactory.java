/*
 * Builds a Logger for either of two logger classes, taking rolling mode, file size, backup count
 * and level from system properties. The plain logger rolls only when spas.log.roll is Y. The
 * rolling logger always rolls, and its roll-specific properties override the shared ones. The size
 * gets a unit suffix before the appender is activated, and additivity is turned off.
 */
package com.taobao.spas.sdk.common.log;

import com.taobao.middleware.logger.Level;
import com.taobao.middleware.logger.Logger;
import com.taobao.middleware.logger.LoggerFactory;

public class SpasLoggerFactory {

    public static Logger getLogger(Class<?> clazz) {

        boolean rollingMode = false;
        String productName = "spas";
        String logFileName;
        String logFileSize = null;
        String logFileBackup = null;
        String logEncoding = "UTF-8";

        if (clazz == SpasLogger.class) {
            logFileName = "spas_sdk.log";
            rollingMode = "Y".equalsIgnoreCase(System.getProperty("spas.log.roll"));
            if (rollingMode) {
                logFileSize = System.getProperty("spas.log.size", "512MB");
                logFileBackup = System.getProperty("spas.log.backup", "20");
            }
        } else if (clazz == SpasRollingLogger.class) {
            logFileName = "spas_sdk_roll.log";
            rollingMode = true;
            logFileSize = System.getProperty("spas.log.roll.size");
            if (logFileSize == null) {
                logFileSize = System.getProperty("spas.log.size", "256MB");
            }

            logFileBackup = System.getProperty("spas.log.roll.backup");
            if (logFileBackup == null) {
                logFileBackup = System.getProperty("spas.log.backup", "20");
            }
        } else {
            // Any other class is rejected before a logger is created or configured.
            throw new IllegalArgumentException("Unknown logger class " + clazz);
        }
        // For example, "512" becomes "512MB" and "1g" becomes "1GB". The size stays null when
        // rolling is off, where it is never used.
        logFileSize = normalizeSize(logFileSize);
        Logger logger = LoggerFactory.getLogger(clazz);
        String logLevel = System.getProperty("spas.log.level", "INFO");
        // The level property is uppercased before lookup.
        logger.setLevel(Level.codeOf(logLevel.toUpperCase()));

        if (rollingMode) {
            logger.activateAppenderWithSizeRolling(productName, logFileName, logEncoding, logFileSize,
                    Integer.valueOf(logFileBackup));
        } else {
            logger.activateAppender(productName, logFileName, logEncoding);
        }

        // With additivity off, events are not also passed to the appenders of parent loggers.
        logger.setAdditivity(false);
        return logger;
    }

    private static String normalizeSize(String logFileSize) {
        if (logFileSize == null) {
            return null;
        }

        logFileSize = logFileSize.toUpperCase();
        // Two-letter suffixes are checked first. Otherwise "512MB", which ends in B and not in K,
        // M or G, would fall through and become "512MBMB".
        if (logFileSize.endsWith("KB") || logFileSize.endsWith("MB") || logFileSize.endsWith("GB")) {
            // already carries a full unit suffix
        } else if (logFileSize.endsWith("K") || logFileSize.endsWith("M") || logFileSize.endsWith("G")) {
            logFileSize += "B";
        } else {
            logFileSize += "MB";
        }
        return logFileSize;
    }
}
