package com.ebensz.utils;

import com.ebensz.eink.data.StrokesNode;
import com.ebensz.epen.Strokes;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: reads canvas nodes.
 */
public class DataUtils {

    /** The stroke of a strokes node, or null for any other node. */
    public static Strokes getStrokes(Object node) {
        return node instanceof StrokesNode ? ((StrokesNode) node).getStrokeData() : null;
    }
}
