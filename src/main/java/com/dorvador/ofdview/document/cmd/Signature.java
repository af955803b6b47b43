/*
 * Request and response shapes for signature and seal commands, grouped as nested classes. Output
 * types wrap lists of signature values, certificates, seals, signature details and verification
 * results, while input types carry keyword-based sealing, applying a signature, and placing a seal
 * at a page position. Several outputs expose only getters, so their fields are filled by something
 * outside these classes. Initializing GetSignCount registers a write-only Gson adapter through
 * GsonUtil that writes a Type constant as an object with one "type" entry.
 */
package com.dorvador.ofdview.document.cmd;

import com.google.gson.stream.JsonWriter;
import com.dorvador.ofdview.document.models.OFDSignature;
import com.dorvador.ofdview.document.models.OesCert;
import com.dorvador.ofdview.document.models.Range;
import com.dorvador.ofdview.document.models.Seal;
import com.dorvador.ofdview.document.models.SignBase64;
import com.dorvador.ofdview.document.models.VerifyInfo;
import com.dorvador.ofdview.document.models.Watermark;
import com.dorvador.ofdview.tools.GsonUtil;

import java.io.IOException;
import java.util.List;

public class Signature {

    public static final class GetSignatureValue {

        public static final class Output {
            List<SignBase64> Signs;

            public List<SignBase64> getSigns() {
                return Signs;
            }
        }

        public static final class Input {
            /**
             * Kept as a raw string; nothing here checks its format.
             */
            String Range;

            public void setRange(String range) {
                Range = range;
            }
        }
    }

    public static final class GetCertList {
        public static final class Output {

            private List<OesCert> CertList;

            public List<OesCert> getCertList() {
                return CertList;
            }

            public void setCertList(List<OesCert> certList) {
                CertList = certList;
            }
        }
    }

    public static final class GetSealList {
        public static final class Output {
            private List<Seal> SealList;

            public List<Seal> getSealList() {
                return SealList;
            }

            public void setSealList(List<Seal> sealList) {
                SealList = sealList;
            }
        }
    }

    public static final class GetSignaturesInfo {
        public static final class Output {

            private List<OFDSignature> SignInfos;

            public List<OFDSignature> getSignInfos() {
                return SignInfos;
            }
        }
    }

    public static final class GetSignCount {

        static {
            // Runs once, when GetSignCount is first initialized, not when Signature or Type is
            // used, so the registration depends on this class being touched first.
            GsonUtil.put(new GsonUtil.WriteOnlyTypeAdapter<Type>() {
                @Override
                public void write(JsonWriter out, Type value) throws IOException {
                    out.beginObject();
                    // The enum's own name is written, so Type.Seal becomes {"type":"Seal"}; Type
                    // does not override toString.
                    out.name("type").value(value.toString());
                    out.endObject();
                }
            });
        }

        public static final class Output {

            /**
             * Lower-case, unlike the capitalized fields of the other outputs; holds 0 until
             * setResult is called.
             */
            private int result;

            public int getResult() {
                return result;
            }

            public void setResult(int result) {
                this.result = result;
            }
        }

    }

    public static final class Verify {
        public static final class Output {
            List<VerifyInfo> VerifyInfos;

            public List<VerifyInfo> getVerifyInfos() {
                return VerifyInfos;
            }
        }

        public static final class Input {
            String Range;

            public void setRange(String range) {
                Range = range;
            }
        }
    }

    /**
     * Declared order All, Seal, Sign gives ordinals 0, 1 and 2, but the GetSignCount adapter
     * writes the name, not the ordinal.
     */
    public static enum Type {
        All, Seal, Sign
    }


    public static class KeyWordSign {
        /**
         * Public fields with no setters. KeyWordSeal and KeyWordAll default to true, while
         * AutoAddVersion, CaseSensitive, WholeWord and SBCSensitive default to false, so a bare
         * Input asks for case-insensitive, non-whole-word matching.
         */
        public static
        class Input {
            public String SealId;
            public String Password;
            public boolean KeyWordSeal = true;
            public boolean CaseSensitive;
            public boolean WholeWord;
            public boolean SBCSensitive;
            public SearchParameter SearchParam;
            public String OesName;
            public boolean KeyWordAll = true;
            public boolean AutoAddVersion = false;

            /**
             * Groups the text to search for with an Index and a Range string; Text and Range are
             * null and Index is 0 until they are assigned.
             */
            public static class SearchParameter {
                public int Index;
                public String Text;
                public String Range;
            }
        }
    }

    //添加盖章信息_Req输入参数结构体
    public static class ApplySign {
        /**
         * Sign and StampApplySign default to true and AutoAddVersion to false. AutoAddVersion has
         * no setter in this class, so instances built here keep it false.
         */
        public static class Input {
            private String OesName;
            private String Password;
            private String SealId;
            private boolean Sign = true;
            private boolean StampApplySign = true;

            private boolean AutoAddVersion = false;


            public void setOesName(String oesName) {
                OesName = oesName;
            }

            public void setSealId(String sealId) {
                SealId = sealId;
            }

            public void setPassword(String password) {
                Password = password;
            }

            public void setSign(boolean sign) {
                Sign = sign;
            }

            public void setStampApplySign(boolean stampApplySign) {
                StampApplySign = stampApplySign;
            }
        }
    }


    public static class Sign {
        /**
         * Adds a position (XPos, YPos), a page range and an optional watermark to the seal and
         * credential fields ApplySign also has. Sign, LockSign and AutoAddVersion all default to
         * false, the opposite of ApplySign's Sign default.
         */
        public static class Input {


            private String OesName;

            private String SealId;

            private Range PageRange;

            private String Password;

            private float XPos;
            private float YPos;
            private boolean Sign = false;
            private boolean LockSign = false;
            /**
             * Typed as the private WM holder, so this Watermark field is a wrapper holding a page
             * range and a models.Watermark, not a models.Watermark itself.
             */
            private WM Watermark;
            private boolean AutoAddVersion = false;

            public float getXPos() {
                return XPos;
            }

            public void setXPos(float XPos) {
                this.XPos = XPos;
            }

            public float getYPos() {
                return YPos;
            }

            public void setYPos(float YPos) {
                this.YPos = YPos;
            }

            public void setOesName(String oesName) {
                OesName = oesName;
            }

            public void setSealId(String sealId) {
                SealId = sealId;
            }

            public void setPageRange(Range pageRange) {
                PageRange = pageRange;
            }

            public void setPassword(String password) {
                Password = password;
            }

            public void setSign(boolean sign) {
                Sign = sign;
            }

            public void setLockSign(boolean lockSign) {
                LockSign = lockSign;
            }

            /**
             * Builds a fresh WM on each call and replaces any earlier one, so the page range and
             * watermark always travel together as one nested object. This differs from
             * Annot.AddWatermark, which stores them as two fields.
             */
            public void setWatermark(Range pageRange, Watermark watermark) {
                Watermark = new WM();
                Watermark.PageRange = pageRange;
                Watermark.Watermark = watermark;
            }

            /**
             * Has no accessors, so nothing in these classes reads its fields back.
             */
            private static class WM {
                private Range PageRange;
                private Watermark Watermark;
            }
        }
    }


}
