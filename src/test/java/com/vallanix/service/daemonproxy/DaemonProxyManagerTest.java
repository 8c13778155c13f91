package com.vallanix.service.daemonproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.vallanix.daemon.StandInDaemonService;
import com.vallanix.service.daemonproxy.Beans.DaemonProxyEnum.START_TYPE;
import com.vallanix.service.daemonproxy.Control.DaemonProxyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowServiceManager;

@RunWith(RobolectricTestRunner.class)
public class DaemonProxyManagerTest {
    private static final String NAME = "vallanix.daemon";
    private StandInDaemonService mDaemon;
    private DaemonProxyManager mManager;

    @Before
    public void setUp() {
        mDaemon = new StandInDaemonService().publish(NAME);
        mManager = DaemonProxyManager.getInstance();
        assertTrue(mManager.getServiceConnection());
    }

    @Test
    public void connectFailsWhileTheDaemonIsUnavailable() {
        // With the availability off, the lookup by name yields no binder, so the connection
        // attempt must report false.
        ShadowServiceManager.setServiceAvailability(NAME, false);
        assertFalse(mManager.getServiceConnection());
    }

    @Test
    public void registerHandsEachNameWithItsTargetsToTheDaemon() {
        assertTrue(mManager.registerDaemonService("A", "svc.A", "act.A"));
        assertTrue(mManager.registerDaemonService("B", "svc.B", "act.B"));
        assertEquals("{A=svc.A/act.A, B=svc.B/act.B}", mDaemon.mRegistrations.toString());
        IHeartInterface callback = mDaemon.mRegistrations.get("A").mCallback;

        // Registering A again replaces its targets in the map but must pass the same callback
        // object, so assertSame checks identity.
        assertTrue(mManager.registerDaemonService("A", "svc.A2", "act.A2"));
        assertSame(callback, mDaemon.mRegistrations.get("A").mCallback);

        // An empty target service name is refused before the daemon is called, so C never appears
        // in the map.
        assertFalse(mManager.registerDaemonService("C", "", "act.C"));
        assertFalse(mDaemon.mRegistrations.containsKey("C"));

        ShadowServiceManager.setServiceAvailability(NAME, false);
        // The result is ignored; the point is that after this failed reconnect a register call
        // must return false.
        mManager.getServiceConnection();
        assertFalse(mManager.registerDaemonService("D", "svc.D", "act.D"));
    }

    @Test
    public void heldCallbackAnswersTheHeartbeatWithItsFlag() throws Exception {
        mManager.registerDaemonService("A", "svc.A", "act.A");
        assertEquals(7, mDaemon.mRegistrations.get("A").mCallback.getHeartNum(7));
    }

    @Test
    public void unregisterRemovesOnlyARegisteredName() {
        mManager.registerDaemonService("A", "svc.A", "act.A");
        assertTrue(mManager.unRegisterDaemonService("A"));
        assertFalse(mDaemon.mRegistrations.containsKey("A"));
        assertFalse(mManager.unRegisterDaemonService("A"));
        assertFalse(mManager.unRegisterDaemonService(""));
    }

    @Test
    public void notifyReachesTheDaemonAndReconnectsAfterItsDeath() {
        int second = START_TYPE.START_SECOND_SERVICE.getValue();
        assertTrue(mManager.notifyStartService(second));
        assertEquals(second, mDaemon.mStartType);

        mManager.binderDied();
        StandInDaemonService restarted = new StandInDaemonService().publish(NAME);
        assertTrue(mManager.notifyStartService(second));
        assertEquals(second, restarted.mStartType);

        mManager.binderDied();
        ShadowServiceManager.setServiceAvailability(NAME, false);
        // With no daemon to reconnect to, the notify call must fail rather than go to the dead
        // binder.
        assertFalse(mManager.notifyStartService(second));
    }

    @Test
    public void startTypeMapsEachValueBackAndUnknownToNull() {
        for (START_TYPE startType : START_TYPE.values()) {
            assertSame(startType, START_TYPE.getStartType(startType.getValue()));
        }
        // The test expects the value 7 to map back to START_NULL.
        assertSame(START_TYPE.START_NULL, START_TYPE.getStartType(7));
    }
}
