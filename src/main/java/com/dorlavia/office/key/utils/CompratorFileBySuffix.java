/*
 * Sorts FileInfo entries by FileUtils suffix, ignoring case; f2 is compared against f1 and the
 * sign then flipped, giving ascending order, e.g. doc before pdf.
 */
package com.dorlavia.office.key.utils;

import com.dorlavia.office.key.model.FileInfo;

import java.util.Comparator;

public class CompratorFileBySuffix implements Comparator<FileInfo> {

    @Override
    public int compare(FileInfo o1, FileInfo o2) {
    	String f1_suffix = FileUtils.getFileSuffix(o1.getName());
        String f2_suffix = FileUtils.getFileSuffix(o2.getName());
        int diff = f2_suffix.compareToIgnoreCase(f1_suffix);
        return (diff > 0 ? -1 : (diff == 0 ? 0 : 1));
    }

    @Override
    public boolean equals(Object obj) {
        return true;
    }

}
