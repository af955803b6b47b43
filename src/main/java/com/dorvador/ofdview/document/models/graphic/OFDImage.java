/*
 * Image graphic that fixes its type to IMAGE and adds only a numeric ResourceID, which is zero
 * until set.
 */
package com.dorvador.ofdview.document.models.graphic;

import java.io.Serializable;

public class OFDImage extends GraphicUnit implements Serializable {

    private long ResourceID;    // 成对出现的属性
    public OFDImage() {
        super(IMAGE);
    }

    public long getResourceID() {
        return ResourceID;
    }
    public void setResourceID(long resourceID) {
        ResourceID = resourceID;
    }

}
