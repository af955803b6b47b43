/*
 * Holds the details of one signature in a document: where its stamp appears on pages, the seal and
 * signing certificates as Base64 strings plus a parsed certificate list, seal metadata and image,
 * and signing time, type, version and algorithm. Every field except index has only a getter, so
 * values are filled from outside this class. index has a setter and is separate from SignatureId.
 * Cert and PageInfo are inner, non-static classes, so each instance belongs to an enclosing
 * OFDSignature.
 */
package com.dorvador.ofdview.document.models;

import android.graphics.RectF;

import java.io.Serializable;
import java.util.List;

public class OFDSignature implements Serializable {
    /**
     * One PageInfo for each place the stamp is drawn, each naming its page and box.
     */
    private List<PageInfo> SignStampList;
    private int SignatureId;
    private int index;
    private String PropertyInfo;
    private String SealCertBase64;
    private String SignCertBase64;
    private List<Cert> SignCertList;
    private String SealId;
    private String SealMakeTime;
    private String SealName;
    private String SealSignMethod;
    private String SealType;
    private String SealValidEnd;
    private String SealValidStart;
    private String SealVersion;
    private String SealImageDataBase64;
    private String SealImageType;
    /**
     * Width and height are floats and read as 0 when never filled.
     */
    private float SealImageWidth;
    private float SealImageHeight;
    private String SignTime;
    private String SignType;
    private String SignVersion;
    private String SignatureAlg;
    private String VenderId;


    /**
     * Because this is a non-static inner class, creating one needs an OFDSignature instance, and
     * Java serialization of a Cert also writes the OFDSignature that encloses it.
     */
    public class Cert implements Serializable {
        public String Version;
        public String Pubkey;
        public String Serial;
        public String SignatureAlg;
        public String SignatureHashAlg;
        public String ValidStart;
        public String ValidEnd;
        public String HashValue;
        public String BasicConstraints;
        public String DistPoint;
        public String KeyUsage;
        public String EnhancedKeyUsage;
        public String AuthorizedKey;
        public String AccessDescription;
        public String SubjectKey;

        /**
         * Holds the name parts of a certificate party; the same type serves both the issuer and
         * the subject fields below.
         */
        public class Issuer implements Serializable {
            public String CountryName;
            public String ProvinceName;
            public String LocalityName;
            public String OrganizationName;
            public String OrganizationalUnitName;
            public String CommonName;
        }

        public Issuer Issuerinfo;
        public Issuer Subjectinfo;
    }

    public List<PageInfo> getSignStampList() {
        return SignStampList;
    }


    public String getPropertyInfo() {
        return PropertyInfo;
    }

    public String getSealCertBase64() {
        return SealCertBase64;
    }

    public String getSignCertBase64() {
        return SignCertBase64;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public List<Cert> getSignCertList() {
        return SignCertList;
    }

    public String getSealId() {
        return SealId;
    }

    public int getSignatureId() {
        return SignatureId;
    }

    public String getSealMakeTime() {
        return SealMakeTime;
    }

    public String getSealName() {
        return SealName;
    }

    public String getSealSignMethod() {
        return SealSignMethod;
    }

    public String getSealType() {
        return SealType;
    }

    public String getSealValidEnd() {
        return SealValidEnd;
    }

    public String getSealValidStart() {
        return SealValidStart;
    }

    public String getSealVersion() {
        return SealVersion;
    }

    public String getSignTime() {
        return SignTime;
    }

    public String getSignType() {
        return SignType;
    }

    public String getSignVersion() {
        return SignVersion;
    }

    public String getSignatureAlg() {
        return SignatureAlg;
    }

    public String getVenderId() {
        return VenderId;
    }

    public String getSealImageDataBase64() {
        return SealImageDataBase64;
    }

    public String getSealImageType() {
        return SealImageType;
    }

    public float getSealImageWidth() {
        return SealImageWidth;
    }

    public float getSealImageHeight() {
        return SealImageHeight;
    }

    /**
     * Leaves out SignatureId, index and every seal image field, and prints the two Base64
     * certificates in full without quotes.
     */
    @Override
    public String toString() {
        return "OFDSignature{" +
                "SignStampList=" + SignStampList +
                ", PropertyInfo='" + PropertyInfo + '\'' +
                ", SealCert=" + SealCertBase64 +
                ", SignCert=" + SignCertBase64 +
                ", SignCertList=" + SignCertList +
                ", SealId='" + SealId + '\'' +
                ", SealMakeTime='" + SealMakeTime + '\'' +
                ", SealName='" + SealName + '\'' +
                ", SealSignMethod='" + SealSignMethod + '\'' +
                ", SealType='" + SealType + '\'' +
                ", SealValidEnd='" + SealValidEnd + '\'' +
                ", SealValidStart='" + SealValidStart + '\'' +
                ", SealVersion='" + SealVersion + '\'' +
                ", SignTime='" + SignTime + '\'' +
                ", SignType='" + SignType + '\'' +
                ", SignVersion='" + SignVersion + '\'' +
                ", SignatureAlg='" + SignatureAlg + '\'' +
                ", VenderId='" + VenderId + '\'' +
                '}';
    }

    /**
     * Places the stamp on one page, stored as an origin plus a size rather than as four edges.
     */
    public class PageInfo implements Serializable {
        private int PageIndex;
        private float Left;
        private float Top;
        private float Width;
        private float Height;

        /**
         * Returns PageIndex unchanged; unlike OFDBookMark.getPage, no 1-to-0 conversion happens
         * here.
         */
        public int getPage() {
            return PageIndex;
        }

        /**
         * Turns origin and size into edges: Left 10, Top 20, Width 50, Height 30 gives RectF(10,
         * 20, 60, 50).
         */
        public RectF getRectF() {
            return new RectF(Left, Top, Left + Width, Top + Height);
        }
    }
}
