/*
 * Models a named bookmark with a destination region and a 1-based page index. getPage converts
 * that index to 0-based, and bookmarks sort by the converted page.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;

public class OFDBookMark implements Serializable, Comparable<OFDBookMark> {
    private String Name;
    private String NewName;
    private Region Dest;
    private int Index;
    //从1开始
    private int PageIndex;

    public static class Region implements Serializable {
        public String Type;
        public int PageID;
        public float Zoom;
        public float Left;
        public float Top;
        public float Bottom;
        public float Right;
    }

    /**
     * Converts the 1-based PageIndex to 0-based: PageIndex 1 gives 0, and an unset PageIndex of 0
     * gives -1.
     */
    public int getPage() {
        return PageIndex - 1;
    }

    public void setPageIndex(int pageIndex) {
        PageIndex = pageIndex;
    }

    public String getName() {
        return Name;
    }

    public void setNewName(String newName) {
        NewName = newName;
    }

    public void setName(String name) {
        Name = name;
    }

    public int getIndex() {
        return Index;
    }

    public Region getDest() {
        return Dest;
    }

    @Override
    public int compareTo(OFDBookMark o) {
        // Compares by page only, so two bookmarks on the same page return 0 whatever their names
        // or Index. A stable sort such as Collections.sort keeps such ties in their existing
        // order.
        return getPage() > o.getPage() ? 1 : (getPage() < o.getPage() ? -1 : 0);
    }
}
