/*
 * Plain holder of three private fields, with no accessors declared.
 */
package com.dorvador.ofdview.document.models;

/**
 * One semantic tag of the document: its id and name and the page it marks (0-based).
 */
public class OFDSemantics {
    private int ID;
    private String Name;
    private int PageIndex;
}
