/*
 * Carries a seal's descriptive details, times and certificate texts as unparsed strings that start
 * null; nothing here parses, checks or links them.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class SealInfo implements Serializable {
    private String SealVersion;     // 印章版本号
    private String VenderId;        // 签名厂商ID
    /**
     * Times and validity bounds are raw text, so comparing or ordering them is left to callers.
     */
    private String SealMakeTime;    // 签章时间
    private String SealValidStart;  // 印章开始有效时间
    private String SealValidEnd;    // 印章结束有效时间
    private String SealType;        // 印章类型
    private String SealName;        // 印章名称
    private String SealSignMethod;  // 签名方式 0：数字签名; 1得到SealSignValue字段后需要自动验签。
    private String SealSignValue;   // 印章数据
    private String SealCertBase64;  // 用户证书
    private String SealCertListBase64; // 证书链

    /**
     * getSealCert and setSealCert use the same SealCertBase64 field that getSealCertBase64
     * returns, so both getters always agree.
     */
    public String getSealCert() {
        return SealCertBase64;
    }
    public void setSealCert(String SealCertBase64) {
        this.SealCertBase64 = SealCertBase64;
    }
    /**
     * The chain works the same way: getSealCertList and getSealCertListBase64 both return
     * SealCertListBase64.
     */
    public String getSealCertList() {
        return SealCertListBase64;
    }
    public void setSealCertList(String SealCertListBase64) {
        this.SealCertListBase64 = SealCertListBase64;
    }
    public String getSealMakeTime() {
        return SealMakeTime;
    }
    public void setSealMakeTime(String SealMakeTime) {
        this.SealMakeTime = SealMakeTime;
    }
    public String getSealName() {
        return SealName;
    }
    public void setSealName(String SealName) {
        this.SealName = SealName;
    }
    /**
     * SealSignMethod and SealSignValue have getters only, and no method in this class assigns
     * them.
     */
    public String getSealSignMethod() {
        return SealSignMethod;
    }
    public String getSealSignValue() {
        return SealSignValue;
    }
    public String getSealCertBase64() {
        return SealCertBase64;
    }
    public String getSealCertListBase64() {
        return SealCertListBase64;
    }
    public String getSealType() {
        return SealType;
    }
    public void setSealType(String SealType) {
        this.SealType = SealType;
    }
    public String getSealValidEnd() {
        return SealValidEnd;
    }
    public void setSealValidEnd(String SealValidEnd) {
        this.SealValidEnd = SealValidEnd;
    }
    public String getSealValidStart() {
        return SealValidStart;
    }
    public void setSealValidStart(String SealValidStart) {
        this.SealValidStart = SealValidStart;
    }
    public String getSealVersion() {
        return SealVersion;
    }
    public void setSealVersion(String SealVersion) {
        this.SealVersion = SealVersion;
    }
    public String getVenderId() {
        return VenderId;
    }
    public void setVenderId(String VenderId) {
        this.VenderId = VenderId;
    }
}
