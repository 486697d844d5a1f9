/*
 * Implements SpasLicenceGetter, but every constructor and method throws a RuntimeException whose
 * message names the class loader of ServiceLicenceGetter. Because both constructors throw, no
 * instance can be created through them, so getLicence and getCredential cannot be reached that
 * way. Either constructor fails the same way whatever arguments are passed, null included.
 */
package com.taobao.spas.sdk.service.auth;

import com.taobao.spas.sdk.common.SpasException;
import com.taobao.spas.sdk.common.identity.SpasCredential;
import com.taobao.spas.sdk.common.identity.SpasCredentialLoader;
import com.taobao.spas.sdk.svcbase.sec.SpasLicence;
import com.taobao.spas.sdk.svcbase.sec.SpasLicenceGetter;

public class ServiceLicenceGetter implements SpasLicenceGetter{
    /**
     * The arguments are never read or stored, because the throw is the first and only statement.
     */
    public ServiceLicenceGetter(String appName, String accessKey, String secretKey) {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.auth.ServiceLicenceGetter was loaded by ").append(ServiceLicenceGetter.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());
    }

    /**
     * Fails exactly like the key-pair form, and the given loader is never called.
     */
    public ServiceLicenceGetter(String appName, SpasCredentialLoader credentialLoader) {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.auth.ServiceLicenceGetter was loaded by ").append(ServiceLicenceGetter.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());
    }

	/**
	 * Throws an unchecked RuntimeException rather than the declared SpasException, so a catch
	 * block for SpasException alone will not catch it.
	 */
	public SpasLicence getLicence() throws SpasException {
		throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.auth.ServiceLicenceGetter was loaded by ").append(ServiceLicenceGetter.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());
	}

    public SpasCredential getCredential() {
    	throw new RuntimeException(new StringBuilder("com.taobao.spas.sdk.service.auth.ServiceLicenceGetter was loaded by ").append(ServiceLicenceGetter.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());
    }
}
