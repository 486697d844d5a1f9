/*
 * Tracks outcomes and timing for permission checks and signature verification. Pass and total
 * counters exist per instance and as static totals shared by every instance in the JVM, and each
 * increment call updates both. Timing goes through two StatisticItem averagers whose sample size
 * comes from config authority_<serverName>_statistic in group spas_info. That size is read at init
 * and then updated by a listener, which also logs any average the change flushes. Callers feed
 * elapsed nanoseconds to countCheckAuthority or countVerifySignature, which log an average once
 * per full sample.
 */
package com.taobao.spas.sdk.svcbase.auth;

import com.taobao.dauth.manager.ManagerListener;
import com.taobao.dauth.manager.ManagerListenerAdapter;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.svcbase.Constants;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.auth.entity.AuthServiceComponent;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 设置开关进行统计，并控制打印频率
 * 
 */
public final class StatisticCenter extends AuthServiceComponent {

    /**
     * Per-instance counters; the static g-prefixed ones below sum over all instances.
     */
    private AtomicLong checkPermCount = new AtomicLong(0);
    
    private AtomicLong checkPermPass = new AtomicLong(0);
    
    private AtomicLong verifySignCount = new AtomicLong(0);
    
    private AtomicLong verifySignPass = new AtomicLong(0);
    
    /**
     * Static, so shared by every StatisticCenter in the JVM.
     */
    private static AtomicLong gCheckPermCount = new AtomicLong(0);
    
    private static AtomicLong gCheckPermPass = new AtomicLong(0);
    
    private static AtomicLong gVerifySignCount = new AtomicLong(0);
    
    private static AtomicLong gVerifySignPass = new AtomicLong(0);
    
    /**
     * Description: 耗时统计工具，每满size次计算一次平均值
     */
    static class StatisticItem {
        
        // 样本数，0 表示未打开开关
        private volatile long size;
        // 已统计次数
        private AtomicLong count;
        // 累计耗费的时间
        private AtomicLong sum;
        
        /**
         * The read lock lets many count calls run at once. adjust takes the write lock so that no
         * count is mid-update while the sample size and collected data change.
         */
        private final ReentrantReadWriteLock lock;
        
        public StatisticItem() {
            size = 0;
            count = new AtomicLong(0);
            sum = new AtomicLong(0);
            lock = new ReentrantReadWriteLock();
        }
        
        /**
         * @param nanoSec 本次耗时(ns)
         * @return 平均耗时。>= 0有效；-1表示未打开开关或未到统计时机
         */
        public long count(long nanoSec) {
            // This unlocked check lets a disabled item cost only a volatile read. It is repeated
            // under the lock because adjust may switch the size to 0 in between.
            if (size == 0l) {
                // 未打开精确统计开关
                return -1;
            }
            lock.readLock().lock();
            try {
                if (size == 0l) {
                    // 未打开精确统计开关
                    return -1;
                }
                long total = sum.addAndGet(nanoSec);
                // Only the call that brings the count exactly to size reports the average; with
                // size 4 and times 10,20,30,40, the fourth call returns 100/4 = 25 and takes the
                // reported time and calls off, so those that other threads add meanwhile stay.
                if (count.incrementAndGet() != size) {
                    // 返回无效
                    return -1;
                }
                // 重置数据
                sum.addAndGet(-total);
                count.addAndGet(-size);
                return total/size;
            } finally {
                lock.readLock().unlock();
            }
        }
        
        /**
         * @param newSize 0表示不收集统计，正数表示收集统计的样本数
         * @return >=0有效；-1无效
         */
        public long adjust(long newSize) {
            // Negative and unchanged sizes are no-ops that return -1.
            if (newSize < 0) {
                // 忽略负数
                return -1;
            }
            if (newSize == size) {
                return -1;
            }
            // Switching on from 0 needs no lock or reset: while size was 0, count added nothing,
            // so there is no partial sample to keep.
            if (size == 0l) {
                size = newSize;
                return -1;
            }
            lock.writeLock().lock();
            try {
                long ret = -1;
                // Switching off discards the partial sample without reporting it.
                if (newSize == 0l) {
                    // 立即关闭
                    sum.set(0l);
                    count.set(0l);
                } else if (newSize < size) {
                    // 当前已统计次数
                    long num = count.get();
                    // 如果newSize大于num，则可以再等待（newSize - num）次后返回统计结果
                    if (newSize <= num) {
                        // 输出已统计数据的平均值并重置
                        count.set(0l);
                        // Here num is at least newSize, which is positive, so the division below
                        // cannot divide by zero. Example: at size 10 with 6 samples totalling 600
                        // ns, adjust(4) returns 100 and starts afresh. adjust(8) instead keeps the
                        // 6 samples and reports after 2 more.
                        long total = sum.getAndSet(0l);
                        ret = total/num;
                    }
                }
                // Growing the size, or shrinking it above the current count, keeps the partial
                // sample; it reports when the count reaches the new size.
                size = newSize;
                return ret;
            } finally {
                lock.writeLock().unlock();
            }
        }    
    }
    
    /**
     * Last size taken from config; isEnabled reads it and the log lines print it. The two items
     * below start at size 0 and follow it only through adjust.
     */
    private volatile long statisticSize = Constants.STATISTIC_DEFAULT;
    private StatisticItem checkAuthStat = new StatisticItem();
    private StatisticItem verifySignStat = new StatisticItem();
    
    
    /**
     * @param serverName 应用标识
     * @param serviceBase SPAS服务
     */
    public StatisticCenter(String serverName, SpasSdkServiceBase serviceBase) {
        super(serverName, serviceBase);
    }

    /**
     * Reads the sample size once, applies a non-negative value to both items, and then registers
     * the listener only if none is present for the dataId. A non-numeric value makes
     * Long.parseLong throw out of doInit before the listener is registered.
     */
    @Override
    protected void doInit() throws IOException {
        final String dataId = "authority_" + serverName + "_statistic";
        String configInfo = diamond.getConfig(dataId, "spas_info", Constants.DIAMOND_TIME_OUT);
        
        if (configInfo == null || configInfo.trim().length() == 0) {
            SpasLogger.warn(SpasLogCode.SPAS0078, serverName, 
                    "SPAS authority statistic size is empty");
        } else {
            long newSize = Long.parseLong(configInfo.trim());
            // A negative value is logged and ignored, so statisticSize keeps its default and the
            // items keep their size.
            if (newSize < 0) {
                SpasLogger.error(SpasLogCode.SPAS0012, serverName,
                        "SPAS authority statistic size is negative!");
            } else {
                statisticSize = newSize;
                checkAuthStat.adjust(statisticSize);
                verifySignStat.adjust(statisticSize);
            }
        }
        List<ManagerListener> listeners = diamond.getListeners(dataId, "spas_info");
        if (listeners == null || listeners.isEmpty()) {
            diamond.addListeners(dataId, "spas_info", Arrays.asList(listener));   
            saveDataId(dataId, "spas_info"); // 保存dataid和group
        } 
    }

    @Override
    protected void verifyLicence(String licenceCode) throws Exception {
        // do nothing with checking licence code
    }

    /**
     * Handles size pushes. An empty or negative value becomes 0, which turns timing off; a value
     * that fails to parse is logged and leaves every setting unchanged. The new size is then
     * passed to both items, and any average they flush from samples gathered under the old size is
     * logged.
     */
    private ManagerListener listener = new ManagerListenerAdapter() {
        
        @Override
        public void receiveConfigInfo(String configInfo) {
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.warn(SpasLogCode.SPAS0078, serverName, 
                        "SPAS authority statistic size is empty");
                statisticSize = 0l;
            } else {
                try {
                    long newSize = Long.parseLong(configInfo.trim());
                    if (newSize < 0) {
                        SpasLogger.error(SpasLogCode.SPAS0012, serverName,
                                "SPAS authority statistic size is negative!");
                        statisticSize = 0l;
                    } else {
                        statisticSize = newSize;
                    }
                } catch (Exception e) {
                    SpasLogger.error(SpasLogCode.SPAS0062, serverName, 
                            "SPAS authority statistic size parse error!", e);
                    return;
                }
            } 
            SpasLogger.info(serverName, "SPAS authority statistic size is set to " + 
                    statisticSize);
            
            // 将已经统计的数据输出
            long average = checkAuthStat.adjust(statisticSize);
            // adjust returns -1 when nothing was flushed, so only a real average is logged.
            if (average >= 0) {
                SpasLogger.info(serverName, "SPAS INFO: checkAuthority cost " + 
                        average + " ns on average before adjust sample size");
            }
            average = verifySignStat.adjust(statisticSize);
            if (average >= 0) {
                SpasLogger.info(serverName, "SPAS INFO: verifySignature cost " + 
                        average + " ns on average before adjust sample size");
            }
        }
        
    };
    
    /**
     * Reflects the configured size, not whether the items are currently collecting.
     */
    public boolean isEnabled() {
        return statisticSize > 0l;
    }
    
    /**
     * Logs only when this sample completes a full set; the printed size is the current configured
     * value.
     */
    public void countCheckAuthority(long nanoSec) {
        long average = checkAuthStat.count(nanoSec);
        if (average >= 0) {
            SpasLogger.info(serverName, "SPAS INFO: checkAuthority cost " + 
                    average + " ns on average (sample size " + 
                    statisticSize + ")");
        }
    }
    
    public void countVerifySignature(long nanoSec) {
        long average = verifySignStat.count(nanoSec);
        if (average >= 0) {
            SpasLogger.info(serverName, "SPAS INFO: verifySignature cost " + 
                    average + " ns on average (sample size " + 
                    statisticSize + ")");
        }
    }    
    
    /**
     * The total goes up on every call and the pass counter only on success, for both the instance
     * and the static counters.
     */
    public void incrementCheckPerm(boolean pass) {
        checkPermCount.incrementAndGet();
        gCheckPermCount.incrementAndGet();
        if (pass) {
            checkPermPass.incrementAndGet();
            gCheckPermPass.incrementAndGet();
        }
    }
    
    public void incrementVerifySign(boolean pass) {
        verifySignCount.incrementAndGet();
        gVerifySignCount.incrementAndGet();
        if (pass) {
            verifySignPass.incrementAndGet();
            gVerifySignPass.incrementAndGet();
        }
    }
    
    public long getCheckPermCount() {
        return checkPermCount.get();
    }

    public long getCheckPermPass() {
        return checkPermPass.get();
    }

    /**
     * The static getters read JVM-wide totals summed over all instances.
     */
    public static long getGlobalCheckPermCount() {
        return gCheckPermCount.get();
    }

    public static long getGlobalCheckPermPass() {
        return gCheckPermPass.get();
    }    
    
    public long getVerifySignCount() {
        return verifySignCount.get();
    }

    public long getVerifySignPass() {
        return verifySignPass.get();
    }

    public static long getGlobalVerifySignCount() {
        return gVerifySignCount.get();
    }

    public static long getGlobalVerifySignPass() {
        return gVerifySignPass.get();
    }
}
