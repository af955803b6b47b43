package com.dorvador.ofdview.tools;

import android.content.Context;

import java.io.File;

/**
 * Part of the plain stand-in for the vendor's native OFD engine, which can't be had: loads the
 * native libraries found at a path (one .so file, or each .so in a folder). The stand-in engine
 * itself needs none.
 */
public class LibraryLoader {

    public static void load(Context context, String path) {
        File file = new File(path);
        File[] files = file.isDirectory() ? file.listFiles() : new File[]{file};
        for (File so : files == null ? new File[0] : files) {
            if (so.getName().endsWith(".so")) {
                System.load(so.getAbsolutePath());
            }
        }
    }
}
