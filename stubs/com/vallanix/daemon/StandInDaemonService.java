package com.vallanix.daemon;

import android.os.RemoteException;

import com.vallanix.service.daemonproxy.Beans.DaemonProxyEnum;
import com.vallanix.service.daemonproxy.IHeartInterface;
import com.vallanix.service.daemonproxy.IdaemonServiceInterface;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the device's vallanix.daemon system service: it keeps registrations and starts no
 * service.
 */
public class StandInDaemonService extends IdaemonServiceInterface.Stub {
    /**
     * What one registering name left with the daemon.
     */
    public static class Registration {
        public final IHeartInterface mCallback;
        public final String mTargetServiceName;
        public final String mTargetActionName;

        Registration(IHeartInterface callback, String targetServiceName, String targetActionName) {
            mCallback = callback;
            mTargetServiceName = targetServiceName;
            mTargetActionName = targetActionName;
        }

        @Override
        public String toString() {
            return mTargetServiceName + "/" + mTargetActionName;
        }
    }

    public final Map<String, Registration> mRegistrations = new LinkedHashMap<>();
    public int mStartType = 0;
    private int mHeartFlag = 0;

    /**
     * Publishes this daemon in the host's service registry.
     */
    public StandInDaemonService publish(String name) {
        ShadowServiceManager.addBinderService(name, IdaemonServiceInterface.class, this);
        return this;
    }

    @Override
    public synchronized boolean registerService(IHeartInterface callback, String currentThreadname,
            String targetServiceName, String targetActionName) throws RemoteException {
        int flag = ++mHeartFlag;
        if (callback.getHeartNum(flag) != flag) {
            return false;
        }
        mRegistrations.put(currentThreadname,
                new Registration(callback, targetServiceName, targetActionName));
        return true;
    }

    @Override
    public synchronized boolean unRegisterService(IHeartInterface callback, String threadName) {
        Registration registration = mRegistrations.get(threadName);
        if (null == registration || registration.mCallback.asBinder() != callback.asBinder()) {
            return false;
        }
        mRegistrations.remove(threadName);
        return true;
    }

    @Override
    public synchronized boolean notifyStartService(int startType) {
        mStartType = startType;
        return DaemonProxyEnum.START_TYPE.getStartType(startType)
                != DaemonProxyEnum.START_TYPE.START_NULL;
    }
}
