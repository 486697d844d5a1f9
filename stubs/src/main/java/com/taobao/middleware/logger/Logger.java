/*
 * Stand-in for the middleware logger's Logger, written for the SPAS SDK build. It hands on to
 * java.util.logging and writes ${user.home}/logs/<product>/<file>, rolled by size with backups
 * where asked.
 */
package com.taobao.middleware.logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.StreamHandler;

public class Logger {

    private final java.util.logging.Logger delegate;

    Logger(java.util.logging.Logger delegate) {
        this.delegate = delegate;
    }

    public void setLevel(Level level) {
        delegate.setLevel(level.julLevel);
    }

    public void setAdditivity(boolean additivity) {
        delegate.setUseParentHandlers(additivity);
    }

    public void activateAppender(String productName, String file, String encoding) {
        activateAppenderWithSizeRolling(productName, file, encoding, null, 0);
    }

    /**
     * @param size  file size that starts a roll, such as 512MB; null never rolls
     * @param backups number of rolled files kept as file.1 .. file.N
     */
    public void activateAppenderWithSizeRolling(String productName, String file, String encoding, String size,
                                                int backups) {
        File dir = new File(System.getProperty("user.home"), "logs" + File.separator + productName);
        dir.mkdirs();
        for (Handler handler : delegate.getHandlers()) {
            delegate.removeHandler(handler);
            handler.close();
        }
        delegate.addHandler(new RollingHandler(new File(dir, file), encoding, parseSize(size), backups));
    }

    public void info(String message) {
        delegate.log(java.util.logging.Level.INFO, message);
    }

    public void warn(String message) {
        delegate.log(java.util.logging.Level.WARNING, message);
    }

    public void error(String message, Throwable t) {
        delegate.log(java.util.logging.Level.SEVERE, message, t);
    }

    static long parseSize(String size) {
        if (size == null || size.length() < 3) {
            return 0;
        }
        long number = Long.parseLong(size.substring(0, size.length() - 2).trim());
        switch (size.charAt(size.length() - 2)) {
            case 'K':
                return number << 10;
            case 'M':
                return number << 20;
            default:
                return number << 30;
        }
    }

    static class RollingHandler extends StreamHandler {
        private final File file;
        private final long limit;
        private final int backups;

        RollingHandler(File file, String encoding, long limit, int backups) {
            this.file = file;
            this.limit = limit;
            this.backups = backups;
            setFormatter(new LineFormatter());
            try {
                setEncoding(encoding);
            } catch (UnsupportedEncodingException e) {
                // the platform encoding stays
            }
            open();
        }

        private void open() {
            try {
                setOutputStream(new FileOutputStream(file, true));
            } catch (FileNotFoundException e) {
                reportError(e.getMessage(), e, java.util.logging.ErrorManager.OPEN_FAILURE);
            }
        }

        @Override
        public synchronized void publish(LogRecord record) {
            super.publish(record);
            flush();
            if (limit > 0 && file.length() >= limit) {
                close();
                for (int i = backups; i > 0; i--) {
                    File from = i == 1 ? file : new File(file.getPath() + "." + (i - 1));
                    File to = new File(file.getPath() + "." + i);
                    to.delete();
                    from.renameTo(to);
                }
                if (backups <= 0) {
                    file.delete();
                }
                open();
            }
        }
    }

    static class LineFormatter extends Formatter {
        @Override
        public String format(LogRecord record) {
            StringBuilder sb = new StringBuilder();
            sb.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(record.getMillis())));
            sb.append(' ').append(record.getLevel().getName()).append(' ').append(record.getMessage());
            sb.append(System.lineSeparator());
            if (record.getThrown() != null) {
                StringWriter trace = new StringWriter();
                record.getThrown().printStackTrace(new PrintWriter(trace));
                sb.append(trace);
            }
            return sb.toString();
        }
    }
}
