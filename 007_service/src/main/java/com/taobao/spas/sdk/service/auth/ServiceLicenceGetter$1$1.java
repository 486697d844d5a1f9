/*
 * Implements SpasCredential so that both key accessors throw a RuntimeException whose message
 * names the class loader that loaded this class. Any attempt to read a key therefore fails at the
 * call instead of yielding a value.
 */
package com.taobao.spas.sdk.service.auth;

import com.taobao.spas.sdk.common.identity.SpasCredential;

class ServiceLicenceGetter$1$1
  implements SpasCredential
{
  public String getAccessKey()
  {
    // The message is built anew on each call; when the loader is the bootstrap loader,
    // getClassLoader returns null and StringBuilder appends the text "null".
    throw new RuntimeException(new StringBuilder().append("com.taobao.spas.sdk.service.auth.ServiceLicenceGetter$1$1 was loaded by ").append(ServiceLicenceGetter$1$1.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());
  }

  public String getSecretKey() {
    throw new RuntimeException(new StringBuilder().append("com.taobao.spas.sdk.service.auth.ServiceLicenceGetter$1$1 was loaded by ").append(ServiceLicenceGetter$1$1.class.getClassLoader()).append(", it should be loaded by Pandora Container. Can not load this fake sdk class. please refer to http://docs.example/middleware-container/pandora-boot/wikis/faq for the solution.").toString());
  }
}
