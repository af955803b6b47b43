/*
 * Read-only holder with getters only; text or boundary is null when never set.
 */
package com.dorvador.ofdview.document.models;

/**
 * One line of text that the engine selected on a page, with its boundary in page units.
 */
public class OFDText {
    private String Text;
    private OFDRectF Boundary;

    public String getText() {
        return Text;
    }

    public OFDRectF getBoundary() {
        return Boundary;
    }
}
