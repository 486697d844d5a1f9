/*
 * Mutable holder pairing two values: the licence code, which SpasLicenceManager.init hands back to
 * its caller, and the decrypt key, which the manager feeds into a new DESedeUtils decoder.
 */
package com.taobao.spas.sdk.svcbase.sec;

public class SpasLicence {
    private String licenceCode;
    private String decryptKey;

    public SpasLicence() {
        super();
    }

    public SpasLicence(String licenceCode, String decryptKey) {
        super();
        this.licenceCode = licenceCode;
        this.decryptKey = decryptKey;
    }

    public String getLicenceCode() {
        return licenceCode;
    }

    public void setLicenceCode(String licenceCode) {
        this.licenceCode = licenceCode;
    }

    public String getDecryptKey() {
        return decryptKey;
    }

    public void setDecryptKey(String decryptKey) {
        this.decryptKey = decryptKey;
    }
    
}
