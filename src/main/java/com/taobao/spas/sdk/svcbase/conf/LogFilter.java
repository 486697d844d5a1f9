/*
 * Throttles repeated log events by counting each distinct event key in a shared concurrent map and
 * writing only some occurrences. The first occurrence of a key is logged with count 1, and after
 * that one line is written per logGap further occurrences, carrying logGap as its count. A daemon
 * timer fires dumpRate times a day. Each time, it removes every entry and logs the occurrences not
 * yet reported. When the map grows past cacheSize, a background thread keeps the most recently
 * touched entries and drops the rest; shrinking and dumping both lock the map, so they never
 * interleave.
 */
package com.taobao.spas.sdk.svcbase.conf;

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
	
	private static final String WARN_FORMAT = "SPAS WARN|unauthorized|%d|%s|%s|%s|%s|%d|%s|%s";
	private static final String INFO_FORMAT = "SPAS INFO|authorized|%d|%s|%s|%s|%s|%d|%s|%s";
	private static final String DUMP_FORMAT = "SPAS INFO|dump|%d|%s|%s|%s|%s|%d|%s|%s";
	
	private static final long DAY_TIME = 86400000L;
	
	/**
	 * Milliseconds taken off each scheduled dump, so the dump fires up to one minute before the
	 * interval boundary.
	 */
	private static final long MAX_DURATION = 60000L;
	
	private static int cacheSize = Constants.LOG_SIZE_DEFAULT;
	
	private static int logGap = Constants.LOG_GAP_DEFAULT;
	
	private static int dumpRate = Constants.LOG_DUMP_DEFAULT;
	
	private static int logCustom = Constants.LOG_CUSTOM_OFF; // 1 - resourceKnown

	private static boolean logEnabled = true;
	
	/**
	 * Identity of a throttled event, compared by value; log() replaces null strings with "null"
	 * before building one.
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
				return this.code == ((LogKey)obj).code &&
						this.restrictName.equals(((LogKey)obj).restrictName) &&
						this.accessKey.equals(((LogKey)obj).accessKey) &&
						this.resource.equals(((LogKey)obj).resource) &&
						this.action.equals(((LogKey)obj).action) &&
						this.info.equals(((LogKey)obj).info);
			}	
			return false;
		}

		@Override
		public int hashCode() {
			// Each string hash is shifted by a different amount, so equal strings in different
			// fields usually hash differently; int overflow simply wraps.
			return this.code +
					this.restrictName.hashCode() +
					(this.accessKey.hashCode() << 4) +
					(this.resource.hashCode() << 8) +
					(this.action.hashCode() << 12) +
					(this.info.hashCode() << 16);
		}
		
	};
	
	/**
	 * count starts at 0 and the first occurrence never increments it, so it holds occurrences
	 * minus one; timeStamp is the last time the key was seen.
	 */
	static class LogValue implements Comparable<LogValue> {
		
		public AtomicLong count = new AtomicLong();
		
		public long timeStamp = System.currentTimeMillis();
		
		public LogValue() {
		}
		
		@Override
		public int compareTo(LogValue o) {
			if (this == o) {
	            return 0;
	        }
			// Orders newer timestamps first, then higher counts, and falls back to the hash
			// difference.
			long r = this.timeStamp - o.timeStamp;
			if (r == 0) {
				r = this.count.get() - o.count.get();
			}
	        if (r > 0) {
	            return -1;
	        } else if (r < 0) {
	            return 1;
	        }
	        return this.hashCode() - o.hashCode();
		}
		
	};
	
	/**
	 * Shared by log(), the shrink thread and the dump timer.
	 */
	private static ConcurrentHashMap<LogKey, LogValue> logCache = new ConcurrentHashMap<LogKey, LogValue>();
	
    static {
    	// Starts the dump schedule as soon as the class loads, using the default rate.
    	resetDumpTimer(true);
    }

	public static void warn(int code, String restrictName, String accessKey, String resource, String action, String info, String extraInfo, boolean resourceKnown) {
		log(LEVEL_WARN, WARN_FORMAT, code, restrictName, accessKey, resource, action, info, extraInfo, resourceKnown);
	}
	
	public static void info(int code, String restrictName, String accessKey, String resource, String action, String info, String extraInfo, boolean resourceKnown) {
		log(LEVEL_INFO, INFO_FORMAT, code, restrictName, accessKey, resource, action, info, extraInfo, resourceKnown);
	}
	
	private static void log(int logLevel, String format, int code, String restrictName, String accessKey, String resource, String action, String info, String extraInfo, boolean resourceKnown) {
		if (!logEnabled) {
			return;
		}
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
		String keyInfo = "";
		switch (logCustom) {
		case Constants.LOG_CUSTOM_PART:
			keyInfo = resourceKnown ? info : "";
			break;
		case Constants.LOG_CUSTOM_ALL:
			keyInfo = info;
			break;
		default:
			break;
		}
		LogKey key = new LogKey(code, accessKey, resource, action, restrictName, keyInfo);
		// putIfAbsent is atomic, so among concurrent first callers only one gets null and logs
		// count 1.
		LogValue value = logCache.putIfAbsent(key, new LogValue());
		int count = 0;
		if (value == null) {
			// Only a newly inserted key can push the map past cacheSize, so only then is a shrink
			// requested.
			if (logCache.size() > cacheSize) {
				shrinkCache();
			}
			count = 1;
		} else {
			// Refreshing the timestamp keeps busy keys among the newest, so shrinking keeps them.
			value.timeStamp = System.currentTimeMillis();
			// With logGap 10, occurrences 2 to 11 raise count to 1 through 10, so the 11th
			// occurrence logs count 10.
			if (value.count.incrementAndGet() % logGap == 0) {
				count = logGap;
			} 
		}
		// A count of 0 means the occurrence is suppressed and is only reflected later in the dump
		// remainder.
		if (count > 0) {
			String msg = String.format(format, code, restrictName, accessKey, resource, action, count, info, extraInfo);
			switch (logLevel) {
			case LEVEL_INFO:
				SpasLogger.info(msg);
				break;
			case LEVEL_WARN:
				SpasLogger.warn(msg);
				break;
			}
		}
		
	}
	
	private static AtomicBoolean shrinking = new AtomicBoolean();
	private static void shrinkCache() {
		// Only one shrink thread can be pending at a time. The flag is cleared when that thread
		// ends, whether it shrank the cache or found it small enough.
		if (!shrinking.compareAndSet(false, true)) {
			return;
		}
		Runnable task = new Runnable() {
			
			private void doShrink() {

				long startTime = System.nanoTime();
				int oldSize = logCache.size(); 
				// Equality is by key identity, and compareTo breaks value ties by identity hash,
				// so distinct entries with equal values are not collapsed by the TreeSet.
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
							return this.key == ((SortableLog)obj).key;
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
							r = System.identityHashCode(this) - System.identityHashCode(o);
						}
						return r;
					}
					
				};
				TreeSet<SortableLog> sortedLogs = new TreeSet<SortableLog>();
				for (Map.Entry<LogKey, LogValue> entry : logCache.entrySet()) {
					sortedLogs.add(new SortableLog(entry.getKey(), entry.getValue()));
				}
				// Keeps about half the limit: cacheSize 1000 keeps 500 and cacheSize 5 keeps 3.
				int keepSize = (cacheSize + 1) / 2;
				int index = 0;
				for (SortableLog log : sortedLogs) {
					if (index++ < keepSize) {
						continue;
					}
					// Entries beyond the newest keepSize are removed.
					logCache.remove(log.key);
				}
				long endTime = System.nanoTime();
				int newSize = logCache.size(); 
				SpasLogger.info("SPAS INFO: log cache size shrink from " + oldSize + " to " + newSize + " cost " + ((endTime - startTime) / 1000) + " us");
			}
			
			@Override
			public void run() {
				try {
					synchronized (logCache) {
						// Size is checked again under the lock because a dump may already have
						// emptied the map.
						if (logCache.size() > cacheSize) {
							doShrink();
						}
					}
				} finally {
					shrinking.set(false);
				}
			}
			
		};
		new Thread(task).start();
	}
	
	private static void dumpCache() {
		synchronized(logCache) {
			// Keys are copied first so entries can be removed while looping, and each removed
			// value is still read.
			HashSet<LogKey> keySet = new HashSet<LogKey>(logCache.keySet());
			for (LogKey key : keySet) {
				LogValue value = logCache.remove(key);
				// The remainder is the number of unreported occurrences: 15 occurrences with
				// logGap 10 give count 14, and 14 % 10 = 4 is logged.
				long count = value.count.get() % logGap;
				if (count > 0) {
					// String.format renders the null extra field as "null".
					String msg = String.format(DUMP_FORMAT, key.code, key.restrictName, key.accessKey, key.resource, key.action, count, key.info, null);
					SpasLogger.info(msg);
				}
			}
		}
	}
	
	private static Timer dumpTimer;
	
	/**
	 * Cancels any existing timer before scheduling a new one; a rate of zero or less leaves
	 * dumping switched off.
	 */
	private static synchronized void resetDumpTimer(boolean immediate) {
		if (dumpTimer != null) {
			dumpTimer.cancel();
			dumpTimer = null;
		}
		
		int rate = dumpRate;
		if (rate <= 0) {
			return;
		}
		// Rate 24 gives an interval of 3600000 ms, so dumps align to the hours of the local day.
		long interval = DAY_TIME / rate;
		Calendar now = Calendar.getInstance();
		long offset = now.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000 + 
				now.get(Calendar.MINUTE) * 60 * 1000 + 
				now.get(Calendar.SECOND) * 1000 +
				now.get(Calendar.MILLISECOND);
		// At 10:30 with hourly dumps, the offset modulo the interval is 1800000, so the delay is
		// 1800000 minus 60000 = 1740000 ms.
		long delay = interval - (offset % interval);
		delay -= MAX_DURATION;
		// When rescheduling from the timer, a non-positive delay means the current slot has just
		// fired, so the next interval is used. An immediate reset fires at once instead.
		if (!immediate && delay <= 0) {
			delay += interval;
		}
		// The daemon thread does not keep the JVM alive.
		dumpTimer = new Timer(true);
	    dumpTimer.schedule(new TimerTask() {
	            public void run() {
	            	// The next run is scheduled on a fresh timer before this dump starts.
	            	resetDumpTimer(false);
	            	dumpCache();
	            }
	        }, new Date(System.currentTimeMillis() + delay));
		
	}
	
	/**
	 * A smaller limit takes effect at the next new key, which then triggers a shrink.
	 */
	public static void setCacheSize(int size) {
		cacheSize = size;
	}
	
	/**
	 * A changed gap also changes the remainder computed by the next dump.
	 */
	public static void setLogGap(int gap) {
		logGap = gap;
	}
	
	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}
	
	public static void setLogCustom(int custom) {
		logCustom = custom;
	}
	
	public static void setDumpRate(int rate) {
		// The timer is rebuilt only when the rate actually changes.
		if (rate != dumpRate) {
			dumpRate = rate;
			resetDumpTimer(true);
		}
	}

}
