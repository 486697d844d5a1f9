/*
 * Throttles authentication log lines per server name. Each distinct key (code, restrict name,
 * access key, resource, action and, depending on logCustom, info) is printed on first sight and
 * then once every logGap repeats, with that count. Leftover counts are flushed by a dump timer
 * that fires dumpRate times a day, one minute before each evenly spaced slot. When a new key
 * pushes the cache above cacheSize, a background thread keeps only the most recently touched half.
 * Every static entry creates the instance on demand, and free removes it and stops its timer.
 */
package com.taobao.spas.sdk.svcbase.util;

import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.svcbase.Constants;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class LogFilter {
    private static final int LEVEL_INFO = 1;
    private static final int LEVEL_WARN = 2;
    /**
     * Fields: code, restrict name, access key, resource, action, count, info, extra info.
     */
    private static final String WARN_FORMAT = "SPAS WARN|unauthorized|%d|%s|%s|%s|%s|%d|%s|%s";
    private static final String INFO_FORMAT = "SPAS INFO|authorized|%d|%s|%s|%s|%s|%d|%s|%s";
    private static final String DUMP_FORMAT = "SPAS INFO|dump|%d|%s|%s|%s|%s|%d|%s|%s";
    private static final long DAY_TIME = 24 * 60 * 60 * 1000;
    /**
     * Lead time: each dump is scheduled this many milliseconds before its interval boundary.
     */
    private static final long MAX_DURATION = 60 * 1000;

    /**
     * Cache key compared by value; log replaces null fields with the text "null" before building
     * one, so no field here is null.
     */
    static class LogKey {
        public int code = 0;
        public String restrictName = "";
        public String accessKey = "";
        public String resource = "";
        public String action = "";
        public String info = "";

        private LogKey() {

        }

        public LogKey(int code, String accessKey, String resource, String action, String restrictName, String info) {
            this.code = code;
            this.restrictName = restrictName;
            this.accessKey = accessKey;
            this.resource = resource;
            this.action = action;
            this.info = info;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof LogKey) {
                return this.code == ((LogKey) obj).code && this.restrictName.equals(((LogKey) obj).restrictName)
                        && this.accessKey.equals(((LogKey) obj).accessKey) && this.resource.equals(((LogKey) obj).resource)
                        && this.action.equals(((LogKey) obj).action) && this.info.equals(((LogKey) obj).info);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Shifted hashes overlap and can overflow; that only affects bucket spread, since
            // equals compares every field.
            return code + restrictName.hashCode() + (accessKey.hashCode() << 4) + (resource.hashCode() << 8)
                    + (action.hashCode() << 12) + (info.hashCode() << 16);
        }
    }

    /**
     * The count holds repeats after the first sighting (it stays 0 on insert), and timeStamp marks
     * the last touch.
     */
    static class LogValue implements Comparable<LogValue> {
        public AtomicLong count = new AtomicLong();
        public long timeStamp = System.currentTimeMillis();

        public LogValue() {

        }

        /**
         * Orders newest timeStamp first, then higher count first; remaining ties fall back to the
         * hash codes.
         */
        @Override
        public int compareTo(LogValue o) {
            if (this == o) {
                return 0;
            }
            long diff = this.timeStamp - o.timeStamp;
            if (diff == 0) {
                diff = this.count.get() - o.count.get();
            }
            if (diff > 0) {
                return -1;
            }
            if (diff < 0) {
                return 1;
            }
            return this.hashCode() - o.hashCode();
        }
    }

    private static ConcurrentHashMap<String, LogFilter> instances = new ConcurrentHashMap<String, LogFilter>();
    // 实例所属服务的标识
    private String serverName;
    // 认证日志缓存上限
    private int cacheSize = Constants.LOG_SIZE_DEFAULT;
    // 认证日志打印合并条数
    private int logGap = Constants.LOG_GAP_DEFAULT;
    // 认证日志每天定时输出次数
    private int dumpRate = Constants.LOG_DUMP_DEFAULT;
    // 认证日志定制等级：1 资源已知时按info区分，2 总是按info区分，其他不区分
    private int logCustom = Constants.LOG_CUSTOM_OFF;
    // 是否开启日志
    private boolean logEnabled = true;
    // 认证日志缓存
    private ConcurrentHashMap<LogKey, LogValue> logCache = new ConcurrentHashMap<LogKey, LogValue>();
    // 认证日志缓存是否在收缩
    private AtomicBoolean shrinking = new AtomicBoolean();
    // 认证日志定时输出器
    private Timer dumpTimer;

    /**
     * The timer is armed right away using the default dump rate.
     */
    private LogFilter(String serverName) {
        this.serverName = serverName;
        resetDumpTimer(true);
    }

    /**
     * Every public entry goes through here, so any log call or setter on an unknown name creates
     * an instance and its dump timer.
     */
    private static LogFilter getInstance(String serverName) {
        LogFilter instance = instances.get(serverName);
        if (instance == null) {
            instance = new LogFilter(serverName);
            LogFilter prev = instances.putIfAbsent(serverName, instance);
            if (prev != null) {
                // The losing instance's dump timer stops and, at rate 0, is not armed again
                instance.setDumpRate(0);
                instance = prev;
            }
        }
        return instance;
    }

    /**
     * The cache is cleared without a dump, so counts not yet printed are lost. A later call on the
     * same name builds a fresh instance.
     */
    public static void free(String serverName) {
        LogFilter instance = instances.remove(serverName);
        if (instance != null) {
            Timer timer = instance.dumpTimer;
            if (timer != null) {
                timer.cancel();
            }
            instance.logCache.clear();
            SpasLogger.info(serverName, LogFilter.class.getSimpleName() + " is freed");
        }
    }

    // 认证失败警告
    public static void warn(String serverName, int code, String restrictName, String accessKey, String resource,
                            String action, String info, String extraInfo, boolean resourceKnown) {
        getInstance(serverName).log(LEVEL_WARN, WARN_FORMAT, code,
                restrictName, accessKey, resource, action, info, extraInfo, resourceKnown);
    }

    // 认证通过信息
    public static void info(String serverName, int code, String restrictName, String accessKey, String resource,
                            String action, String info, String extraInfo, boolean resourceKnown) {
        getInstance(serverName).log(LEVEL_INFO, INFO_FORMAT, code,
                restrictName, accessKey, resource, action, info, extraInfo, resourceKnown);
    }

    private void log(int logLevel, String format, int code, String restrictName, String accessKey, String resource,
                     String action, String info, String extraInfo, boolean resourceKnown) {
        if (!logEnabled) {
            return;
        }
        // Replacing nulls keeps keys comparable, and the formatted line then shows the word null.
        if (restrictName == null) {
            restrictName = "null";
        }
        if (accessKey == null) {
            accessKey = "null";
        }
        if (resource == null) {
            resource = "null";
        }
        if (action == null) {
            action = "null";
        }
        if (info == null) {
            info = "null";
        }
        if (extraInfo == null) {
            extraInfo = "null";
        }
        String keyInfo;
        // With OFF, or PART when the resource is unknown, calls differing only in info share one
        // key, and each printed line shows the info of the call that triggered it.
        switch (logCustom) {
            case Constants.LOG_CUSTOM_PART:
                keyInfo = resourceKnown ? info : "";
                break;
            case Constants.LOG_CUSTOM_ALL:
                keyInfo = info;
                break;
            case Constants.LOG_CUSTOM_OFF:
            default:
                keyInfo = "";
                break;
        }
        LogKey key = new LogKey(code, accessKey, resource, action, restrictName, keyInfo);
        // Exactly one caller gets null for a new key and prints count 1; concurrent duplicates
        // fall into the increment branch.
        LogValue value = logCache.putIfAbsent(key, new LogValue());
        int count = 0;
        if (value == null) {
            // Shrinking is checked only when a new key is inserted. With cacheSize 1000, inserting
            // key 1001 starts it.
            if (logCache.size() > cacheSize) { // 开启缓存收缩
                shrinkCache();
            }
            count = 1;
        }
        else {
            // Refreshing the stamp on every repeat lets shrinking keep keys that are still active.
            value.timeStamp = System.currentTimeMillis();
            // Example with logGap 10: call 1 prints count 1, calls 2–10 raise the count to 9
            // silently, and call 11 reaches 10 and prints count 10. After 14 calls the count is
            // 13, and the dump later prints 3.
            if (value.count.incrementAndGet() % logGap == 0) { // 日志打印合并
                count = logGap;
            }
        }
        if (count > 0) { // 打印缓存日志
            String msg = String.format(format, code, restrictName, accessKey, resource, action, count, info, extraInfo);
            switch (logLevel) {
                case LEVEL_INFO:
                    SpasLogger.info(serverName, msg);
                    break;
                case LEVEL_WARN:
                    SpasLogger.warn(serverName, msg);
                    break;
                default:
                    break;
            }
        }
    }

    private void shrinkCache() {
        // Only one shrink thread runs at a time; other callers return at once, and the cache may
        // exceed cacheSize until it finishes.
        if (!shrinking.compareAndSet(false, true)) {
            return;
        }
        Runnable task = new Runnable() {
            private void doShrink() {
                long startNS = System.nanoTime();
                int oldSize = logCache.size();
                // Pairs a key with its value for sorting; identity on the key suffices because the
                // snapshot holds each key once.
                class SortableLog implements Comparable<SortableLog> {
                    public LogKey key;
                    public LogValue value;

                    public SortableLog(LogKey key, LogValue value) {
                        this.key = key;
                        this.value = value;
                    }

                    @Override
                    public boolean equals(Object obj) {
                        if (this == obj) {
                            return true;
                        }
                        if (obj instanceof SortableLog) {
                            return this.key == ((SortableLog) obj).key;
                        }
                        return false;
                    }

                    @Override
                    public int hashCode() {
                        return key.hashCode();
                    }

                    @Override
                    public int compareTo(SortableLog o) {
                        if (this.key == o.key) {
                            return 0;
                        }
                        int r = this.value.compareTo(o.value);
                        if (r == 0) {
                            // The identity tie-break keeps distinct entries with equal values from
                            // counting as duplicates, which the TreeSet would otherwise skip.
                            r = System.identityHashCode(this) - System.identityHashCode(o);
                        }
                        return r;
                    }
                }
                TreeSet<SortableLog> sortedLogs = new TreeSet<SortableLog>();
                for (Map.Entry<LogKey, LogValue> entry : logCache.entrySet()) {
                    sortedLogs.add(new SortableLog(entry.getKey(), entry.getValue()));
                }
                // For example, cacheSize 1000 keeps 500 and cacheSize 5 keeps 3. Iteration is
                // newest first, so everything after the first keepSize entries is removed.
                int keepSize = (cacheSize + 1) / 2;
                int index = 0;
                for (SortableLog log : sortedLogs) {
                    if (index++ < keepSize) {
                        continue;
                    }
                    logCache.remove(log.key);
                }
                long endNS = System.nanoTime();
                int newSize = logCache.size();
                SpasLogger.info(serverName, "SPAS INFO: log cache size shrink from " + oldSize + " to " + newSize
                        + " cost " + (endNS - startNS) / 1000 + " us");
            }

            public void run() {
                try {
                    // Locking on logCache serializes this with dumpCache, though log itself does
                    // not lock. The size is checked again because a dump may have emptied the
                    // cache meanwhile.
                    synchronized (logCache) {
                        if (logCache.size() > cacheSize) {
                            doShrink();
                        }
                    }
                } finally {
                    // Cleared in finally so a failed shrink does not block all later ones.
                    shrinking.set(false);
                }
            }
        };
        new Thread(task).start();
    }

    /**
     * Removes every key present when the snapshot was taken, rather than resetting it, so the next
     * sighting of that key prints count 1 again. Keys added after the snapshot stay.
     */
    private void dumpCache() {
        synchronized (logCache) {
            HashSet<LogKey> keySet = new HashSet<LogKey>(logCache.keySet());
            for (LogKey key : keySet) {
                LogValue value = logCache.remove(key);
                // With logGap 10, a count of 13 dumps 3, while a count of 20 was already printed
                // in full and dumps nothing.
                long count = value.count.get() % logGap;
                if (count > 0) {
                    String msg = String.format(DUMP_FORMAT, key.code, key.restrictName, key.accessKey, key.resource,
                            key.action, count, key.info, null);
                    SpasLogger.info(serverName, msg);
                }
            }
        }
    }

    /**
     * Example: rate 4 gives an interval of 21,600,000 ms. At 07:00 the offset mod interval is
     * 3,600,000, so delay = 21,600,000 − 3,600,000 − 60,000 = 17,940,000, and the dump fires at
     * 11:59:00.
     */
    private synchronized void resetDumpTimer(boolean immediate) {
        if (dumpTimer != null) {
            dumpTimer.cancel();
            dumpTimer = null;
        }
        int rate = dumpRate;
        // A rate of zero or less leaves no timer, so leftover counts are never dumped.
        if (rate > 0) {
            long interval = DAY_TIME / rate; // 输出间隔
            Calendar now = Calendar.getInstance();
            // Offset from midnight in the Calendar's default time zone.
            long offset = now.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + now.get(Calendar.MINUTE) * 60 * 1000
                    + now.get(Calendar.SECOND) * 1000 + now.get(Calendar.MILLISECOND); // 距离当前零点的偏移
            long delay = interval - (offset % interval) - MAX_DURATION; // 对齐一天内的间隔
            // An immediate call in the final minute before a slot gets delay ≤ 0, which is a past
            // Date that Timer runs at once. When the timer re-arms at 11:59:00, delay is 0, so one
            // interval is added and the next dump is at 17:59:00.
            if (!immediate && delay <= 0) {
                delay += interval;
            }
            dumpTimer = new Timer(true);
            dumpTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Re-arming first keeps the schedule alive even if dumpCache throws.
                    // Cancelling the timer that runs this task does not stop the current run.
                    resetDumpTimer(false);
                    dumpCache();
                }
            }, new Date(System.currentTimeMillis() + delay));
        }
    }

    public static void setCacheSize(String serverName, int size) {
        // Not validated; it takes effect at the next insertion.
        getInstance(serverName).cacheSize = size;
    }

    public static void setLogGap(String serverName, int gap) {
        // Mapping 0 to 1 keeps the modulo in log and dumpCache from dividing by zero; a gap of 1
        // prints every call.
        getInstance(serverName).logGap = (gap == 0 ? 1 : gap);
    }

    public static void setLogEnabled(String serverName, boolean enabled) {
        getInstance(serverName).logEnabled = enabled;
    }
    
    public static void setLogCustom(String serverName, int custom) {
        getInstance(serverName).logCustom = custom;
    }
    
    public static void setDumpRate(String serverName, int rate) {
        getInstance(serverName).setDumpRate(rate);
    }

    private void setDumpRate(int rate) {
        // An unchanged rate leaves the current timer alone; a change re-arms it immediately.
        if (rate != dumpRate) {
            dumpRate = rate;
            resetDumpTimer(true);
        }
    }
}
