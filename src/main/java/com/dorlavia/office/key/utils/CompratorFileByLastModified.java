/*
 * Orders Option entries newest first by the last-modified time of the file at each path, so a
 * missing file, read as time 0, sorts last.
 */
package com.dorlavia.office.key.utils;

import com.dorlavia.office.key.model.Option;

import java.io.File;
import java.util.Comparator;

public class CompratorFileByLastModified implements Comparator<Option> {

    @Override
    public int compare(Option o1, Option o2) {
        File f1 = new File(o1.getPath());
        File f2 = new File(o2.getPath());
        long diff = f1.lastModified() - f2.lastModified();
        return (diff > 0 ? -1 : (diff == 0 ? 0 : 1));
    }

    @Override
    public boolean equals(Object obj) {
        return true;
    }

}
