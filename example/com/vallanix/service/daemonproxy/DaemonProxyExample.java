package com.vallanix.service.daemonproxy;

import com.vallanix.daemon.StandInDaemonService;
import com.vallanix.service.daemonproxy.Beans.DaemonProxyEnum;
import com.vallanix.service.daemonproxy.Control.DaemonProxyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The library's example, run with: mvn -q test -Dtest=DaemonProxyExample
 */
@RunWith(RobolectricTestRunner.class)
public class DaemonProxyExample {
    @Test
    public void run() {
        // Routes Robolectric's log output to standard output so that the debug lines appear beside
        // the printed results.
        ShadowLog.stream = System.out;
        StandInDaemonService daemon = new StandInDaemonService().publish("vallanix.daemon");
        DaemonProxyManager manager = DaemonProxyManager.getInstance();
        System.out.println("register ServiceA: " + manager.registerDaemonService("ServiceA",
                "com.example.service.A", "com.example.action.START_A"));
        System.out.println("register ServiceB: " + manager.registerDaemonService("ServiceB",
                "com.example.service.B", "com.example.action.START_B"));
        // The manager's test expects an empty target service name to be refused without reaching
        // the daemon, so this prints false.
        System.out.println("register ServiceC with no target: "
                + manager.registerDaemonService("ServiceC", "", "com.example.action.START_C"));
        int startType = DaemonProxyEnum.START_TYPE.START_SECOND_SERVICE.getValue();
        System.out.println("notifyStartService: " + manager.notifyStartService(startType));
        System.out.println("unregister ServiceA: " + manager.unRegisterDaemonService("ServiceA"));
        // The first call removed ServiceA from the daemon's map, so this call finds nothing to
        // remove and prints false.
        System.out.println("unregister ServiceA again: "
                + manager.unRegisterDaemonService("ServiceA"));
        manager.binderDied();
        System.out.println("notifyStartService after the daemon's death: "
                + manager.notifyStartService(startType));
        // After the calls above, the map should hold only ServiceB, and the start type is the last
        // value notified.
        System.out.println("daemon holds " + daemon.mRegistrations
                + ", last start type " + daemon.mStartType);
    }
}
