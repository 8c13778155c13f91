package com.vallanix.service.daemonproxy;

import com.vallanix.service.daemonproxy.IHeartInterface;

/**
 * The vallanix.daemon system service.
 */
interface IdaemonServiceInterface {
    boolean registerService(IHeartInterface callback, String currentThreadname,
            String targetServiceName, String targetActionName);
    boolean unRegisterService(IHeartInterface callback, String threadName);
    boolean notifyStartService(int startType);
}
