/*
 * Implements SpasCredentialLoader whose getCredential never returns normally, throwing a
 * RuntimeException that names the loader of this class.
 */
package com.taobao.spas.sdk.service.auth;

import com.taobao.spas.sdk.common.identity.SpasCredential;
import com.taobao.spas.sdk.common.identity.SpasCredentialLoader;

class ServiceLicenceGetter$1
  implements SpasCredentialLoader
{
  public SpasCredential getCredential()
  {
    // Throws before any SpasCredential is built, so callers get the exception and never a null
    // result.
    throw new RuntimeException(new StringBuilder().append("com.taobao.spas.sdk.service.auth.ServiceLicenceGetter$1 was loaded by ").append(ServiceLicenceGetter$1.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());
  }
}
