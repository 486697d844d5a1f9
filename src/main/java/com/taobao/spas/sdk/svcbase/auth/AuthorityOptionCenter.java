/*
 * Holds one service's authorization options and log-filter settings, each fed from its own config
 * entry through the inherited `diamond` client. doInit hands eleven listeners to initListener,
 * which first passes the entry's current value through the listener's throwing parse path, so a
 * bad value aborts startup, and then attaches the listener for later pushes. Listener callbacks
 * write the volatile fields or call LogFilter; the getters read those fields, copying map fields
 * into locals first. On a pushed update, parse errors are logged and swallowed, and the field
 * keeps its last good value.
 */
package com.taobao.spas.sdk.svcbase.auth;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.taobao.dauth.manager.ManagerListener;
import com.taobao.dauth.manager.ManagerListenerAdapter;
import com.taobao.spas.sdk.common.log.SpasLogCode;
import com.taobao.spas.sdk.common.log.SpasLogger;
import com.taobao.spas.sdk.svcbase.Constants;
import com.taobao.spas.sdk.svcbase.SpasSdkServiceBase;
import com.taobao.spas.sdk.svcbase.auth.entity.AuthServiceComponent;
import com.taobao.spas.sdk.svcbase.auth.entity.ResourcePattern;
import com.taobao.spas.sdk.svcbase.util.LogFilter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 类AuthorityOptionCenter.java的实现描述,服务权限选项中心
 */
public final class AuthorityOptionCenter extends AuthServiceComponent {
    
    /**
     * 服务整体权限等级，默认为1
     */
    private volatile int authLevel = Constants.AUTHLEVEL_STANDBY;
    
    /**
     * 服务单个资源权限等级，最终使用服务整体与服务单个资源权限最小的一个
     */
    private volatile Map<String, Integer> resourceAuthLevel = null;
    
    /**
     * 服务权限资源模式，单独分开存储
     */
    private volatile Map<ResourcePattern, Integer> patternAuthLevel = null;

    /**
     * 监听器基类，初始化时可直接调用并抛出解析异常
     */
    abstract class ManagerListenerAdapterImplement extends ManagerListenerAdapter {
        /**
         * Same parse as receiveConfigInfo but lets the exception escape, so initListener can make
         * a bad value at startup fail doInit; each receiveConfigInfo below calls this and discards
         * the exception.
         */
        public abstract void receiveConfigInfoImplement(String configInfo) throws Exception;
    }

    /**
     * 构造方法
     * @param serverName
     * @param base
     */
    public AuthorityOptionCenter(String serverName, SpasSdkServiceBase base) {
        super(serverName, base);
    }

    /**
     * 监听业务授权级别变化
     */
    private ManagerListenerAdapterImplement levelListener = new ManagerListenerAdapterImplement() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            // authLevel is only assigned after parseInt succeeds, so a swallowed failure leaves
            // the previous level in place.
            try {
                receiveConfigInfoImplement(configInfo);
            } catch (Exception e) {
                //异常已记录日志，此处忽略
            }
        }
        
        @Override
        public void receiveConfigInfoImplement(String configInfo) throws Exception {
            // A null or blank entry resets to AUTHLEVEL_STANDBY instead of keeping the old value,
            // so it behaves differently from a parse failure; any push here also replaces a level
            // set by setAuthOff.
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.warn(SpasLogCode.SPAS0068, serverName, "SPAS authority level is empty");
                authLevel = Constants.AUTHLEVEL_STANDBY;
                return;
            }

            try {
                // Surrounding whitespace, such as a trailing newline, is trimmed; on any parse
                // failure the previous authLevel stays in effect.
                authLevel = Integer.parseInt(configInfo.trim());
                SpasLogger.info(serverName, "SPAS authority level is set to " + authLevel);
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0038, serverName, "SPAS authority level parse error!", e);
                // Rethrown so that during initListener the failure leaves doInit and stops the
                // remaining registrations.
                throw e;
            }
        }
        
    };

    /**
     * 监听业务服务资源授权变化
     */
    private ManagerListenerAdapterImplement svcLevelListener = new ManagerListenerAdapterImplement() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            try {
                receiveConfigInfoImplement(configInfo);
            } catch (Exception e) {
                //异常已记录日志，此处忽略
            }
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public void receiveConfigInfoImplement(String configInfo) throws Exception {
            // Nulling both maps makes getAuthLevel fall back to authLevel for every resource.
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.warn(SpasLogCode.SPAS0069, serverName, "SPAS authority service level is empty");
                resourceAuthLevel = null;
                patternAuthLevel = null;
                return;
            }

            try {
                // Values must be integers; a JSON null value reaches ConcurrentHashMap.put below,
                // which rejects nulls, so the whole update fails and the old maps stay.
                Map<String, Integer> configLevels = JSONObject.parseObject(configInfo,
                        new TypeReference<HashMap<String, Integer>>() {
                        });

                // Fresh maps are filled completely before being assigned, so readers never see a
                // half-built map.
                Map<String, Integer> resourceLevels = new ConcurrentHashMap<String, Integer>();
                Map<ResourcePattern, Integer> patternLevels = new ConcurrentHashMap<ResourcePattern, Integer>();
                // A parse result of null publishes two empty maps, not null ones; getAuthLevel
                // then still ends up at authLevel.
                if (configLevels != null) {
                    for (Map.Entry<String, Integer> entry : configLevels.entrySet()) {
                        ResourcePattern pattern = new ResourcePattern(entry.getKey());
                        // Keys are split by ResourcePattern.isPattern: plain keys get an exact
                        // lookup in getAuthLevel, and pattern keys are scanned with match only
                        // when that lookup gives nothing.
                        if (pattern.isPattern()) {
                            patternLevels.put(pattern, entry.getValue());
                        } else {
                            resourceLevels.put(entry.getKey(), entry.getValue());
                        }
                    }
                }

                // The old maps are replaced, never modified, so a reader holding a previous
                // reference keeps a consistent view.
                resourceAuthLevel = resourceLevels;
                patternAuthLevel = patternLevels;
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0039, serverName, "SPAS authority service level parse error!",
                        e);
                throw e;
            }
        }
        
    };
    
    /**
     * 业务方限制类型，默认为0
     */
    private volatile int limitType = Constants.LIMIT_TYPE_RESTRICT;
    
    /**
     * 监听业务方访问限制变化
     */
    private ManagerListenerAdapterImplement limitTypeListener = new ManagerListenerAdapterImplement() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            try {
                receiveConfigInfoImplement(configInfo);
            } catch (Exception e) {
                //异常已记录日志，此处忽略
            }
        }
        
        @Override
        public void receiveConfigInfoImplement(String configInfo) throws Exception {
            // Empty resets to LIMIT_TYPE_RESTRICT; any parsed integer is accepted below without a
            // range check.
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.warn(SpasLogCode.SPAS0070, serverName, "SPAS limit type is empty");
                limitType = Constants.LIMIT_TYPE_RESTRICT;
                return;
            }

            try {
                // Parsed into a local first, so limitType only changes once parsing has succeeded.
                int intValue = Integer.parseInt(configInfo.trim());
                limitType = intValue;
                SpasLogger.info(serverName, "SPAS limit type is set to " + limitType);
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0040, serverName, "SPAS limit type parse error!", e);
                throw e;
            }
        }
        
    };
    
    /**
     * 默认访问策略，默认为0
     */
    private volatile int defaultPolicy = Constants.POLICY_PASS;
    
    /**
     * 监听默认接口访问策略变化
     */
    private ManagerListenerAdapterImplement policyListener = new ManagerListenerAdapterImplement() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            try {
                receiveConfigInfoImplement(configInfo);
            } catch (Exception e) {
                //异常已记录日志，此处忽略
            }
        }
        
        @Override
        public void receiveConfigInfoImplement(String configInfo) throws Exception {
            // Empty resets to POLICY_PASS, the value getPolicy returns for actions without their
            // own entry.
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.warn(SpasLogCode.SPAS0071, serverName, "SPAS authority default policy is empty");
                defaultPolicy = Constants.POLICY_PASS;
                return;
            }

            try {
                defaultPolicy = Integer.parseInt(configInfo.trim());
                SpasLogger.info(serverName,
                        "SPAS authority default policy is set to " + defaultPolicy);
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0041, serverName,
                        "SPAS authority default policy parse error!", e);
                throw e;
            }
        }
        
    };
    
    /**
     * 接口访问策略，Action粒度
     */
    private volatile Map<String, Integer> actionPolicy = null;
    
    /**
     * 监听接口访问策略变化
     */
    private ManagerListenerAdapterImplement actionPolicyListener = new ManagerListenerAdapterImplement() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            try {
                receiveConfigInfoImplement(configInfo);
            } catch (Exception e) {
                //异常已记录日志，此处忽略
            }
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public void receiveConfigInfoImplement(String configInfo) throws Exception {
            // A null actionPolicy makes getPolicy return defaultPolicy for every action; unlike
            // the other settings, this empty case is logged at info level.
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.info(serverName, "SPAS authority action policy is empty");
                actionPolicy = null;
                return;
            }

            try {
                // Parsed straight into a ConcurrentHashMap; if parsing yields null, actionPolicy
                // becomes null just as in the empty case.
                Map<String, Integer> newActionPolicy = JSONObject.parseObject(configInfo,
                        new TypeReference<ConcurrentHashMap<String, Integer>>() {
                        });

                actionPolicy = newActionPolicy;
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0042, serverName, "SPAS authority action policy parse error!", e);
                throw e;
            }
        }
        
    };
    
    /**
     * 是否需要验证数字签名，默认需要
     */
    private volatile int verifySign = Constants.SIGN_ON;
    
    /**
     * 监听签名校验开关变化
     */
    private ManagerListenerAdapterImplement signListener = new ManagerListenerAdapterImplement() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            try {
                receiveConfigInfoImplement(configInfo);
            } catch (Exception e) {
                //异常已记录日志，此处忽略
            }
        }
        
        @Override
        public void receiveConfigInfoImplement(String configInfo) throws Exception {
            // Empty resets to SIGN_ON; since needVerifySign compares with SIGN_ON exactly, any
            // other parsed integer turns verification off.
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.warn(SpasLogCode.SPAS0072, serverName, "SPAS authority verify sign is empty");
                verifySign = Constants.SIGN_ON;
                return;
            }

            try {
                int intValue = Integer.parseInt(configInfo.trim());
                verifySign = intValue;
                SpasLogger.info(serverName, "SPAS authority verify sign is set to " + verifySign);
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0043, serverName, "SPAS authority verify sign parse error!", e);
                throw e;
            }
        }
        
    };
    
    /**
     * 日志容量上限
     */
    private ManagerListenerAdapterImplement logSizeListener = new ManagerListenerAdapterImplement() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            try {
                receiveConfigInfoImplement(configInfo);
            } catch (Exception e) {
                //异常已记录日志，此处忽略
            }
        }

        @Override
        public void receiveConfigInfoImplement(String configInfo) throws Exception {
            // Unlike the authorization settings, an empty log entry resets nothing: LogFilter
            // keeps whatever it last received.
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.warn(SpasLogCode.SPAS0073, serverName, "SPAS log size is empty");
                return;
            }

            try {
                // Any integer is passed to LogFilter without a range check here.
                int size = Integer.parseInt(configInfo.trim());
                LogFilter.setCacheSize(serverName, size);
                SpasLogger.info(serverName, "SPAS log size is set to " + size);
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0044, serverName, "SPAS log size parse error!", e);
                throw e;
            }
        }
    };

    /**
     * 日志输出间隔
     */
    private ManagerListenerAdapterImplement logGapListener = new ManagerListenerAdapterImplement() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            try {
                receiveConfigInfoImplement(configInfo);
            } catch (Exception e) {
                //异常已记录日志，此处忽略
            }
        }

        @Override
        public void receiveConfigInfoImplement(String configInfo) throws Exception {
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.warn(SpasLogCode.SPAS0074, serverName, "SPAS log gap is empty");
                return;
            }

            try {
                // As with the size, any integer is forwarded unchecked.
                int gap = Integer.parseInt(configInfo.trim());
                LogFilter.setLogGap(serverName, gap);
                SpasLogger.info(serverName, "SPAS log gap is set to " + gap);
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0045, serverName, "SPAS log gap parse error!", e);
                throw e;
            }
        }
    };

    /**
     * 日志输出开关
     */
    private ManagerListenerAdapterImplement logEnableListener = new ManagerListenerAdapterImplement() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            try {
                receiveConfigInfoImplement(configInfo);
            } catch (Exception e) {
                //异常已记录日志，此处忽略
            }
        }

        @Override
        public void receiveConfigInfoImplement(String configInfo) throws Exception {
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.warn(SpasLogCode.SPAS0075, serverName, "SPAS log enable is empty");
                return;
            }

            try {
                int enable = Integer.parseInt(configInfo.trim());
                // Only LOG_DISABLED and LOG_ENABLED change LogFilter; other integers are logged
                // and not thrown, so they never fail doInit.
                switch (enable) {
                case Constants.LOG_DISABLED:
                    LogFilter.setLogEnabled(serverName, false);
                    SpasLogger.info(serverName, "SPAS log is disabled");
                    break;
                case Constants.LOG_ENABLED:
                    LogFilter.setLogEnabled(serverName, true);
                    SpasLogger.info(serverName, "SPAS log is enabled");
                    break;
                default:
                    SpasLogger.error(SpasLogCode.SPAS0008, serverName, "SPAS log enable is set to invalid "
                            + enable);
                }
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0046, serverName, "SPAS log enable parse error!", e);
                throw e;
            }
        }
    };

    /**
     * 日志类型
     */
    private ManagerListenerAdapterImplement logCustomListener = new ManagerListenerAdapterImplement() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            try {
                receiveConfigInfoImplement(configInfo);
            } catch (Exception e) {
                //异常已记录日志，此处忽略
            }
        }

        @Override
        public void receiveConfigInfoImplement(String configInfo) throws Exception {
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.warn(SpasLogCode.SPAS0076, serverName, "SPAS log custom is empty");
                return;
            }

            try {
                int custom = Integer.parseInt(configInfo.trim());
                // The three accepted values share one branch and are passed through unchanged;
                // anything else is logged only.
                switch (custom) {
                case Constants.LOG_CUSTOM_OFF:
                case Constants.LOG_CUSTOM_PART:
                case Constants.LOG_CUSTOM_ALL:
                    LogFilter.setLogCustom(serverName, custom);
                    SpasLogger.info(serverName, "SPAS log custom is set to " + custom);
                    break;
                default:
                    SpasLogger.error(SpasLogCode.SPAS0009, serverName, "SPAS log custom is set to invalid "
                            + custom);
                }
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0047, serverName, "SPAS log custom parse error!", e);
                throw e;
            }
        }
    };

    /**
     * 日志打点平率
     */
    private ManagerListenerAdapterImplement logDumpListener = new ManagerListenerAdapterImplement() {

        @Override
        public void receiveConfigInfo(String configInfo) {
            try {
                receiveConfigInfoImplement(configInfo);
            } catch (Exception e) {
                //异常已记录日志，此处忽略
            }
        }

        @Override
        public void receiveConfigInfoImplement(String configInfo) throws Exception {
            if (configInfo == null || configInfo.trim().length() == 0) {
                SpasLogger.warn(SpasLogCode.SPAS0077, serverName, "SPAS log rate is empty");
                return;
            }

            try {
                int rate = Integer.parseInt(configInfo.trim());
                // Inclusive range check, so LOG_DUMP_MIN and LOG_DUMP_MAX themselves are accepted;
                // an out-of-range value is logged without an exception and the previous rate
                // stays.
                if (rate >= Constants.LOG_DUMP_MIN && rate <= Constants.LOG_DUMP_MAX) {
                    LogFilter.setDumpRate(serverName, rate);
                    SpasLogger.info(serverName, "SPAS log rate is set to " + rate);
                } else {
                    SpasLogger.error(SpasLogCode.SPAS0010, serverName, "SPAS log rate is set to invalid " + rate);
                }
            } catch (Exception e) {
                SpasLogger.error(SpasLogCode.SPAS0048, serverName, "SPAS log rate parse error!", e);
                throw e;
            }
        }
    };

    /* (non-Javadoc)
     * @see com.taobao.spas.sdk.svcbase.auth.entity.AuthServiceComponent#doInit()
     */
    @Override
    protected void doInit() throws Exception {
        // Without a config client, authorization is forced off and no listener is registered, so
        // every other field keeps its default.
        if(diamond == null) {
            setAuthOff();
            return;
        }
        // Keys follow "authority_<serverName>_<setting>" in group "spas_info"; for serverName
        // "demo" this is "authority_demo_level". The calls run in order, and the first one that
        // throws skips the rest.
        initListener("authority_" + serverName + "_level", "spas_info", levelListener);
        initListener("authority_" + serverName + "_service_level", "spas_info", svcLevelListener);
        initListener("authority_" + serverName + "_limit_type", "spas_info", limitTypeListener);
        initListener("authority_" + serverName + "_default_policy", "spas_info", policyListener);
        initListener("authority_" + serverName + "_action_policy", "spas_info", actionPolicyListener);
        initListener("authority_" + serverName + "_verify_sign", "spas_info", signListener);
        initListener("authority_" + serverName + "_log_size", "spas_info", logSizeListener);
        initListener("authority_" + serverName + "_log_gap", "spas_info", logGapListener);
        initListener("authority_" + serverName + "_log_enable", "spas_info", logEnableListener);
        initListener("authority_" + serverName + "_log_custom", "spas_info", logCustomListener);
        initListener("authority_" + serverName + "_log_dump", "spas_info", logDumpListener);
    }

    /* (non-Javadoc)
     * @see com.taobao.spas.sdk.svcbase.auth.entity.AuthServiceComponent#verifyLicence(java.lang.String)
     */
    @Override
    protected void verifyLicence(String licenceCode) throws Exception {
    }

    /**
     * 获取服务整体权限等级
     * @return
     */
    public int getAuthLevel() {
        return authLevel;
    }

    /**
     * 获取服务单个资源权限等级
     * @param resource
     * @param owners
     * @return
     */
    public int getAuthLevel(String resource, Set<String> owners) {
        //先计算所服务设定的资源权限
        int level;
        // Both maps are read once, as a config push may set them to null at any time.
        Map<String, Integer> resourceLevels = resourceAuthLevel;
        Map<ResourcePattern, Integer> patternLevels = patternAuthLevel;
        // A null resource or no resource map skips straight to the service-wide authLevel.
        if (resource != null && resourceLevels != null) {
            Integer resourceLevel = resourceLevels.get(resource);
            // A level of 0 counts as unset, just like a missing key, so only then are the patterns
            // consulted.
            if (resourceLevel == null || resourceLevel == 0) {
                if(patternLevels != null) {
                    for(Map.Entry<ResourcePattern, Integer> entry : patternLevels.entrySet()) {
                        if(entry.getKey().match(resource)) {
                            //有可能针对同一个资源，匹配多种模式，因此需要得到最小的
                            Integer patternLevel = entry.getValue();
                            // Keeps the smallest non-zero level over every matching pattern; for
                            // example, matches with 3 and then 2 give 2, and a match with 0 is
                            // ignored.
                            if(patternLevel != null && patternLevel != 0 && 
                                    (resourceLevel == null || resourceLevel == 0 || patternLevel < resourceLevel)) {
                                resourceLevel = patternLevel;
                            }
                        }
                    }
                }
            }
            // Combines with the service level by taking the smaller; with authLevel 3, a resource
            // level of 2 gives 2 and a resource level of 5 gives 3.
            if (resourceLevel == null || resourceLevel == 0) {
                // 程序级别的默认访问权限等级
                level = authLevel;
            } else {
                // 取程序级别和资源级别的较低者
                level = resourceLevel < authLevel ? resourceLevel : authLevel;
            }
        } else {
            // 程序级别的默认访问权限等级
            level = authLevel;
        }

        //再计算所服务绑定的用户权限
        if(owners != null) {
            // Each owner level known to base.resourceOwnerCenter can only lower the result
            // further; null levels are skipped. For example, level 2 with owners at 4 and 1 gives
            // 1.
            for(String owner : owners) {
                Integer ownerLevel = base.resourceOwnerCenter.getOwnerAuthLevel(owner);
                if(ownerLevel != null && ownerLevel < level) {
                    level = ownerLevel;
                }
            }
        }
        
        return level;
    }

    /**
     * 获取业务方限制类型
     * @return
     */
    public int getLimitType() {
        return limitType;
    }

    /**
     * 获取方法级权限检查策略
     * @param action
     * @return
     */
    public int getPolicy(String action) {
        // Read once into a local, because a push may set actionPolicy to null between the check
        // and the get.
        Map<String, Integer> policies = actionPolicy;
        if(action != null && policies != null) {
            Integer policy = policies.get(action);
            // A null action or an action without an entry falls through to defaultPolicy.
            if(policy != null) {
                return policy;
            }
        }
        return defaultPolicy;
    }

    /**
     * 是否需要验证数字签名，值为1时需要
     * @return
     */
    public boolean needVerifySign() {
        return verifySign == Constants.SIGN_ON;
    }

    /**
     * 初始化 listener
     * @param dataId
     * @param group
     * @param listener
     * @throws Exception
     */
    private void initListener(String dataId, String group, ManagerListenerAdapterImplement listener)
            throws Exception {
        // The current value is fetched with DIAMOND_TIME_OUT and handled by the throwing path, so
        // a bad value fails initialization; a null result is treated as empty and resets the
        // field's default.
        String content = diamond.getConfig(dataId, group, Constants.DIAMOND_TIME_OUT);
        listener.receiveConfigInfoImplement(content);
        // The listener is attached only when the entry has no listeners yet, so running init again
        // on the same client adds no second listener; saveDataId is called only in that case.
        List<ManagerListener> listeners = diamond.getListeners(dataId, group);
        if(listeners == null || listeners.isEmpty()) {
            diamond.addListeners(dataId, group, Arrays.asList(listener));
            saveDataId(dataId, group);
        }
    }

    /**
     * 强行关闭业务鉴权
     */
    public void setAuthOff() {
        // A later push to the level entry overwrites this forced value.
        authLevel = Constants.AUTHLEVEL_NOAUTH;
        SpasLogger.warn(SpasLogCode.SPAS0067, serverName, "Spas authority is forced off");
    }

    /**
     * 解除强行关闭业务鉴权
     */
    public void resetAuthOn() {
        // Restores AUTHLEVEL_STANDBY, not the last level that was pushed, and only if auth is
        // currently forced off; otherwise a pushed level stays untouched.
        if(authLevel == Constants.AUTHLEVEL_NOAUTH) {
            authLevel = Constants.AUTHLEVEL_STANDBY;
        }
    }

    /**
     * 是否已经强行关闭业务鉴权
     * @return
     */
    public boolean isAuthOff() {
        return authLevel == Constants.AUTHLEVEL_NOAUTH;
    }
}
