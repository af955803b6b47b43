/*
 * Holds a signature's provider name, its value text and a list of per-page stamp entries, each
 * stored and returned unchanged.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;
import java.util.List;

public class SignBase64 implements Serializable {
    private String ProviderName;    // 签名提供者名称
    private List<OFDSignature.PageInfo> SignStampList; // 盖章缩略图
    private String SignatureValue;  // 签名值

    public String getProviderName() {
        return ProviderName;
    }
    public void setProviderName(String ProviderName) {
        this.ProviderName = ProviderName;
    }
    public List<OFDSignature.PageInfo> getSignStampList() {
        return SignStampList;
    }
    /**
     * Keeps the caller's list itself, not a copy, so later edits to that list show through
     * getSignStampList. Null is kept as null.
     */
    public void setSignStampList(List<OFDSignature.PageInfo> SignStampList) {
        this.SignStampList = SignStampList;
    }
    public String getSignatureValue() {
        return SignatureValue;
    }
    public void setSignatureValue(String SignatureValue) {
        this.SignatureValue = SignatureValue;
    }
}
