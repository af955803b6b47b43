package com.ebensz.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;

/**
 * A plain stand-in for the vendor's pen SDK, which can't be had: the system's current pen. The
 * pen device and its task-bar icon are not rebuilt; a pen set here is announced with the
 * com.ebensz.SWITCHPENFINISH broadcast, as the system announces a pen switch.
 */
public class PenUtils {
    private static Context context;
    private static int color = Color.BLACK;
    private static float width = 2f;

    public static void requestPen(Context requester, String packageName, boolean show) {
        context = requester.getApplicationContext();
    }

    public static int getCurrentPenColor(String packageName) {
        return color;
    }

    public static float getCurrentPenWidth(String packageName) {
        return width;
    }

    public static void setCurrentPen(int penColor, int penIndex, float penWidth) {
        color = penColor;
        width = penWidth;
        if (context != null) {
            context.sendBroadcast(new Intent("com.ebensz.SWITCHPENFINISH"));
        }
    }
}
