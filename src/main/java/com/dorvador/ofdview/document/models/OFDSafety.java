/*
 * Seven permission flags that each start true, so an entry that is never set stays allowed; no
 * accessors are declared.
 */
package com.dorvador.ofdview.document.models;

/**
 * The document's permissions (the Permissions element of OFD.xml). A missing entry allows.
 */
public class OFDSafety {
    private boolean Edit = true;
    private boolean Annot = true;
    private boolean Export = true;
    private boolean Signature = true;
    private boolean Watermark = true;
    private boolean PrintScreen = true;
    private boolean Print = true;
}
