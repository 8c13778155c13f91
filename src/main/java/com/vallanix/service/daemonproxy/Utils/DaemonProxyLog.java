/*
 * Holds the single log tag passed to every LogUtils call in DaemonProxyManager.
 */
package com.vallanix.service.daemonproxy.Utils;

public class DaemonProxyLog {
    /**
     * log tag
     */
    public static String LOG_TAG="Daemon_Proxy";

}
