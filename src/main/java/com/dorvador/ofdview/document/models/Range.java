/*
 * Builds a comma-separated page list from zero-based indexes, writing each one as one-based, and
 * hands GsonUtil a write-only adapter for the type. The shared ALL instance ignores additions and
 * is written as an empty string.
 */
package com.dorvador.ofdview.document.models;

import com.google.gson.stream.JsonWriter;
import com.dorvador.ofdview.tools.GsonUtil;

import java.io.IOException;

public class Range {

    /**
     * Added to every index, so add(0).add(2, 4) yields "1,3-5".
     */
    private static final int OFFSET = 1;

    static {
        GsonUtil.put(new GsonUtil.WriteOnlyTypeAdapter<Range>() {
            @Override
            public void write(JsonWriter out, Range value) throws IOException {
                // ALL is compared by identity and is read only when write runs, after ALL has been
                // assigned. A Range with nothing added still has a null range and writes JSON
                // null.
                if (value == null || value == Range.ALL) {
                    out.value("");
                } else {
                    out.value(value.range);
                }
            }
        });
    }

    public static final Range ALL = new Range();

    private String range;

    /**
     * On ALL this does nothing and returns ALL, so a chain started from ALL still writes an empty
     * string.
     */
    public Range add(int page) {
        if (this != ALL) {
            page += OFFSET;
            if (this.range == null) {
                range = page + "";
            } else {
                range += "," + page;
            }
        }
        return this;
    }

    public Range add(int start, int end) {
        if (this != ALL) {
            start += OFFSET;
            end += OFFSET;
            if (range == null) {
                range = start + "-" + end;
            } else {
                range += "," + start + "-" + end;
            }
        }
        return this;
    }

    public String getRange() {
        return range;
    }

}
