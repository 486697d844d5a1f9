/*
 * Supplies the licence and the credential used to reach the config service.
 */
package com.taobao.spas.sdk.svcbase.sec;

import com.taobao.spas.sdk.common.identity.SpasCredential;

public interface SpasLicenceGetter {
    SpasLicence getLicence();
    SpasCredential getCredential();
}
