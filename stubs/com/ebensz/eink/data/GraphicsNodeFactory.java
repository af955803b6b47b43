package com.ebensz.eink.data;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: makes canvas nodes.
 */
public class GraphicsNodeFactory {

    public static StrokesNode newStrokesNode() {
        return new StrokesNode();
    }
}
