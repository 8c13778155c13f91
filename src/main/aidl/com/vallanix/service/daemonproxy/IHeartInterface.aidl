package com.vallanix.service.daemonproxy;

/**
 * Heartbeat callback that a registered service hands to the daemon.
 */
interface IHeartInterface {
    int getHeartNum(int flag);
}
