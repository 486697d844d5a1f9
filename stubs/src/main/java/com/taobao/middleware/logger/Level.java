/*
 * Stand-in for the middleware logger's Level, written for the SPAS SDK build: only what
 * SpasLoggerFactory calls, mapped onto java.util.logging levels.
 */
package com.taobao.middleware.logger;

public enum Level {
    DEBUG(java.util.logging.Level.FINE),
    INFO(java.util.logging.Level.INFO),
    WARN(java.util.logging.Level.WARNING),
    ERROR(java.util.logging.Level.SEVERE),
    OFF(java.util.logging.Level.OFF);

    final java.util.logging.Level julLevel;

    Level(java.util.logging.Level julLevel) {
        this.julLevel = julLevel;
    }

    /**
     * @return the level of that name, INFO for an unknown one
     */
    public static Level codeOf(String code) {
        for (Level level : values()) {
            if (level.name().equals(code)) {
                return level;
            }
        }
        return INFO;
    }
}
