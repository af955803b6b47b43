/*
 * Holds an attachment's name and file location; only the location is readable.
 */
package com.dorvador.ofdview.document.models;

/**
 * An attachment entry of the document.
 */
public class Attachment {
    private String Name;
    private String FileLoc;

    public String getFileLoc() {
        return FileLoc;
    }
}
