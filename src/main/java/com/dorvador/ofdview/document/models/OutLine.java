/*
 * Models one outline entry as a tree node: a title, the actions it triggers, a child list and a
 * Count. Expanded is the only field with a setter, so callers can change it while the rest is
 * filled from outside.
 */
package com.dorvador.ofdview.document.models;

import java.io.Serializable;
import java.util.List;

public class OutLine implements Serializable {
    private String Title;
    private int Count;
    private boolean Expanded;
    private List<OFDAction> Actions;
    private List<OutLine> Child;

    public String getTitle() {
        return Title;
    }

    public List<OFDAction> getActions() {
        return Actions;
    }

    public int getCount() {
        return Count;
    }

    public void setExpanded(boolean expanded) {
        Expanded = expanded;
    }

    public boolean isExpanded() {
        return Expanded;
    }

    /**
     * Returns the stored list, or null when none was filled; nodes nest through this list to any
     * depth.
     */
    public List<OutLine> getChild() {
        return Child;
    }

}
