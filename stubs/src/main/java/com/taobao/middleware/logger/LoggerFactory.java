/*
 * Stand-in for the middleware logger's LoggerFactory, written for the SPAS SDK build: one Logger
 * per class, over java.util.logging.
 */
package com.taobao.middleware.logger;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LoggerFactory {

    private static final Map<String, Logger> loggers = new ConcurrentHashMap<String, Logger>();

    public static Logger getLogger(Class<?> clazz) {
        Logger logger = loggers.get(clazz.getName());
        if (logger == null) {
            loggers.putIfAbsent(clazz.getName(), new Logger(java.util.logging.Logger.getLogger(clazz.getName())));
            logger = loggers.get(clazz.getName());
        }
        return logger;
    }
}
