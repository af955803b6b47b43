package com.dorvador.ofdview.document.models;

/**
 * Part of the plain stand-in for the vendor's native OFD engine, which can't be had: the image
 * options of its export command (the stand-in exports nothing, see OfdApi.exportToFile).
 */
public class ExportImage {
    public static final class ExportImageWH {
        public boolean OneFile;
        public int ImageWidth;
        public int ImageHeight;
    }

    public static final class ExportImagePageZoom {
        public boolean OneFile;
        public int Dpi;
        public int PageZoom;
    }
}
