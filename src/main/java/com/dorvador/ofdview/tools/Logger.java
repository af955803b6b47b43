/*
 * Thin static wrappers over android.util.Log at the debug, error and info levels.
 */
package com.dorvador.ofdview.tools;

import android.util.Log;

/**
 * The viewer's log: debug, error and plain information lines under a tag.
 */
public class Logger {

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into "null".
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }
}
