/*
 * Looks a system service up by the name a subclass supplies and keeps the binder it got, watched
 * for death. Each connectService call first drops the watch on the previous binder and then links
 * the new one. A death notice goes through serviceDied, which clears the stored binder, so the
 * next connectService starts clean.
 */
package com.vallanix.proxy.service;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

/**
 * Looks a system service up by name and watches the binder it got for death.
 */
public abstract class ServiceConnection implements IBinder.DeathRecipient {
    private IBinder mBinder = null;

    public abstract String getServiceName();

    /**
     * @return the service's binder, or null when there is none.
     */
    public IBinder connectService() {
        // Unlinking first means a replaced binder can no longer call binderDied on this object.
        unlinkBinder();
        IBinder binder = ServiceManager.getService(getServiceName());
        if (null != binder) {
            try {
                binder.linkToDeath(this, 0);
            } catch (RemoteException e) {
                // the binder died before it could be watched
                e.printStackTrace();
                return null;
            }
        }
        // A null lookup is stored as well, so mBinder is null whenever no service was found.
        mBinder = binder;
        return binder;
    }

    @Override
    public void binderDied() {
        serviceDied();
    }

    /**
     * An override that does not call this keeps the dead binder in mBinder until the next
     * connectService.
     */
    public void serviceDied() {
        unlinkBinder();
    }

    private void unlinkBinder() {
        if (null != mBinder) {
            mBinder.unlinkToDeath(this, 0);
            mBinder = null;
        }
    }
}
