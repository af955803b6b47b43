/*
 * Holds one seal's identifier and display name as plain settable strings. toString prints both
 * quoted, e.g. Seal{SealId='7', SealName='x'}, and shows null when a value is unset.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class Seal implements Serializable {

    private String SealId;      // FOFD内部印章ID
    private String SealName;    // OESS印章名称
    public String getSealId() {
        return SealId;
    }
    public String getSealName() {
        return SealName;
    }
    public void setSealId(String SealId) {
        this.SealId = SealId;
    }
    public void setSealName(String SealName) {
        this.SealName = SealName;
    }
    @Override
    public String toString() {
        return "Seal{" +
                "SealId='" + SealId + '\'' +
                ", SealName='" + SealName + '\'' +
                '}';
    }

}
