/*
 * Models one action tied to a region: a type string, a triggering event string, a region string
 * and an Action payload. Action itself is an empty base class. GoTo, OFDSound, OFDURI and OFDMovie
 * extend it with destination, resource and link fields. ActionType and EventType hold string
 * constants for the type and event values.
 */
package com.dorvador.ofdview.document.models;

import android.graphics.RectF;

import java.io.Serializable;

public class OFDAction implements Serializable {
    private String Type;
    private String Event;
    private Action Action;
    private String Region;

    public void setType(String type) {
        Type = type;
    }

    public void setEvent(String event) {
        Event = event;
    }


    /**
     * Returns the payload as the empty base type; callers must check for GoTo, OFDSound, OFDURI or
     * OFDMovie and cast before they can read any field.
     */
    public Action getAction() {
        return Action;
    }

    public void setAction(Action action) {
        Action = action;
    }

    public void setRegion(String region) {
        Region = region;
    }


    public String getEvent() {
        return Event;
    }

    /**
     * Reads the same Type field that setType writes, under a different name.
     */
    public String getActionType() {
        return Type;
    }


    public String getRegion() {
        return Region;
    }

    public static class Action {
    }

    public static class GoTo extends Action implements Serializable {
        /**
         * An int here, unlike the String Type of the enclosing OFDAction.
         */
        private int Type;
        private int PageID;
        private int PageIndex;
        private float Zoom;
        private float Left;
        private float Top;
        private float Bottom;
        private float Right;

        /**
         * Allocates a new RectF on each call, in (left, top, right, bottom) order. For example
         * Left 10, Top 20, Right 110, Bottom 220 gives a 100 by 200 rectangle.
         */
        public RectF getRectF() {
            return new RectF(Left, Top, Right, Bottom);
        }

        public int getPageID() {
            return PageID;
        }

        public int getPageIndex() {
            return PageIndex;
        }

        public int getType() {
            return Type;
        }

        public float getZoom() {
            return Zoom;
        }
    }

    public static class OFDSound extends Action implements Serializable {
        private int ResourceID;
        private int Volume;

        public int getResourceID() {
            return ResourceID;
        }

        public int getVolume() {
            return Volume;
        }
    }

    public static class OFDURI extends Action implements Serializable {
        private String URI;
        private String Base;

        public void setURI(String URI) {
            this.URI = URI;
        }

        public void setBase(String base) {
            Base = base;
        }

        public String getURI() {
            return URI;
        }

        public String getBase() {
            return Base;
        }
    }

    public static class OFDMovie extends Action implements Serializable {
        private int ResourceID;

        public int getResourceID() {
            return ResourceID;
        }
    }

    public static class ActionType {
        public static final String GOTO = "GOTO";
        public static final String GOTOA = "GOTOA";
        public static final String MOVIE = "MOVIE";
        public static final String SOUND = "SOUND";
        public static final String URI = "URI";
        /**
         * The literal string "NULL", which is not the same as a Java null field.
         */
        public static final String NULL = "NULL";


    }

    public static class EventType {
        public static final String DO = "DO";
        public static final String CLICK = "CLICK";
        public static final String PO = "PO";
        public static final String NULL = "NULL";

    }
}
