/*
 * Video graphic that fixes its type to VIDEO and adds no fields.
 */
package com.dorvador.ofdview.document.models.graphic;

import java.io.Serializable;

public class OFDVideo extends GraphicUnit implements Serializable {

    public OFDVideo(String type) {
        super(VIDEO);
    }

}
