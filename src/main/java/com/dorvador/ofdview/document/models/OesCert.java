/*
 * Holds a certificate's id and display name, with a getter and setter for each;
 * Signature.GetCertList.Output carries a list of them.
 */
package com.dorvador.ofdview.document.models;

public class OesCert {
    private String CertId;
    private String CertName;

    public String getCertId() {
        return CertId;
    }

    public void setCertId(String certId) {
        CertId = certId;
    }

    public String getCertName() {
        return CertName;
    }

    public void setCertName(String certName) {
        CertName = certName;
    }
}
