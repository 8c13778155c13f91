/*
 * Thin wrapper that writes debug lines to Android's log under the caller's tag.
 */
package com.vallanix.service.daemonproxy.Utils;

import android.util.Log;

public class LogUtils {
    /**
     * one debug line.
     */
    public static void dL(String tag, String msg) {
        Log.d(tag, msg);
    }
}
