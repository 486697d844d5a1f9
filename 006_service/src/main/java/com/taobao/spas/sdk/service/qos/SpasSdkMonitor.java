package com.taobao.spas.sdk.service.qos;

import com.taobao.pandora.pandolet.domain.PandoletSupport;

/**
 * Every member throws, including the constructor, so this monitor cannot even be instantiated
 * outside the container; registering it elsewhere fails at construction time.
 */
public class SpasSdkMonitor extends PandoletSupport {

    public SpasSdkMonitor() {
    	// Throwing here stops any inherited PandoletSupport setup from running, so no partial
    	// monitor object is ever created.
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());
    }

    /**
     * The name getter also throws, so code that lists monitors by name fails on this one instead
     * of skipping it.
     */
    public String getName(){
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());
    }
    
    /**
     * Health status is never reported as a string here; a caller polling health gets an exception,
     * not an empty or default status.
     */
    public String getHealthStatus(){
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());
    }
    
    /**
     * The no-argument form and the per-application form below behave alike: neither returns true
     * or false, both throw.
     */
    public boolean isAuthOn() {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());
    }

    public boolean isAuthOn(String appName) {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());

    }

    /**
     * Counters never return zero from this class; a caller summing totals across monitors must
     * expect an exception rather than a zero it could add.
     */
    public long getCheckPermTotalCount() {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());

    }

    /**
     * The appName argument is never read, so null or unknown names give the same exception as
     * valid ones.
     */
    public long getCheckPermTotalCount(String appName) {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());

    }

    /**
     * Pass counts pair with the total counts above; since both throw, no pass ratio can be derived
     * from this class, and no division by a zero total ever happens here.
     */
    public long getCheckPermPassCount() {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());

    }

    public long getCheckPermPassCount(String appName) {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());

    }

    /**
     * Signature verification counters follow the same rule as the permission check counters: every
     * overload throws before returning a long.
     */
    public long getVerifySignTotalCount() {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());

    }

    public long getVerifySignTotalCount(String appName) {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());

    }

    /**
     * Together with getVerifySignTotalCount, this would give the verification pass rate, but
     * neither call returns, so any rate must come from the container-loaded class.
     */
    public long getVerifySignPassCount() {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());

    }

    public long getVerifySignPassCount(String appName) {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.qos.SpasSdkMonitor was loaded by ").append(SpasSdkMonitor.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());

    }
}
