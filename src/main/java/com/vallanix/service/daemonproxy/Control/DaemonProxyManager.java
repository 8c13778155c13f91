/*
 * Lazily creates one shared client for the remote daemon service, named by getServiceName. It
 * connects through the inherited connectService and keeps the resulting interface in
 * mDaemonService. Callers register a callback stub under a name, naming the target service and
 * action to start, and later unregister it by the same name; stubs live in a map so the same
 * object is reused. serviceDied clears the interface. Register and unregister calls made while
 * disconnected return false. notifyStartService reconnects once instead.
 */
package com.vallanix.service.daemonproxy.Control;

import android.os.IBinder;
import android.os.RemoteException;

import com.vallanix.proxy.service.ServiceConnection;
import com.vallanix.service.daemonproxy.IHeartInterface;
import com.vallanix.service.daemonproxy.IdaemonServiceInterface;
import com.vallanix.service.daemonproxy.Utils.DaemonProxyLog;
import com.vallanix.service.daemonproxy.Utils.LogUtils;

import java.util.HashMap;

public class DaemonProxyManager extends ServiceConnection {
    private static final String TAG = DaemonProxyManager.class.getSimpleName();
    /**
     * volatile is required for the double-checked locking in getInstance, so a thread that skips
     * the lock never sees a half-built instance.
     */
    private static volatile DaemonProxyManager mDaemonProxyManager = null;
    /**
     * This is null before a successful connect and after serviceDied. Register and unregister
     * calls then throw inside their try blocks and report false.
     */
    private IdaemonServiceInterface mDaemonService = null;
    /**
     * Keyed by the caller-supplied name and guarded by synchronizing on the map itself.
     * Unregistration must send the same stub object that registration sent, which is why it is
     * kept here.
     */
    private final HashMap<String, DaemonImpTransport> mDaemonCallbackList = new HashMap<>();

    /**
     * This is the binder callback handed to the remote service. getHeartNum echoes its argument,
     * so getHeartNum(5) returns 5.
     */
    private class DaemonImpTransport extends IHeartInterface.Stub {
        private String mName;
        DaemonImpTransport(String serviceName) {
            mName = serviceName;
        }

        @Override
        public int getHeartNum(int flag) throws RemoteException {
            return flag;
        }

    }

    /**
     * The constructor attempts one connection. If that fails, the instance is still built with
     * mDaemonService null.
     */
    private DaemonProxyManager() {
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" DaemonProxyManager() Begin");
        getServiceConnection();
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" DaemonProxyManager() End");
    }

    /**
     * The first check avoids locking once the instance exists. The second check inside the lock
     * stops two racing threads from both constructing it.
     */
    public static DaemonProxyManager getInstance() {
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" getInstance() Begin");
        if(null == mDaemonProxyManager){
            synchronized (DaemonProxyManager.class) {
                if (null == mDaemonProxyManager) {
                    mDaemonProxyManager = new DaemonProxyManager();
                }
            }
        }
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" getInstance() End");
        return mDaemonProxyManager;
    }

    public String getServiceName() {
        return "vallanix.daemon";
    }


    /**
     * Replaces mDaemonService on every call, including setting it to null on failure. The return
     * value tells callers whether a binder was obtained.
     */
    public boolean getServiceConnection(){
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" getServiceConnection() Begin");
        IBinder serviceBinder = connectService();
        if(null != serviceBinder) {
            mDaemonService =  IdaemonServiceInterface.Stub.asInterface(serviceBinder);
            LogUtils.dL(DaemonProxyLog.LOG_TAG, TAG + " getServiceConnection() Success End");
            return true;
        }
        mDaemonService = null;
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" getServiceConnection() Failed End");
        return false;
    }

    /**
     *
     * register callback.
     * @param currentThreadname current daemon.
     * @param targetServiceName daemon's target.
     * @param targetActionName daemon's target to start.
     * @return ret.
     */
    public boolean registerDaemonService(String currentThreadname,String targetServiceName,
                                         String targetActionName) {
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" registerDaemonService() Begin");
        // An empty target is refused before the map is touched.
        if(targetServiceName.isEmpty()) {
            LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" registerDaemonService() Failed");
            return false;
        }
        try {
            synchronized (mDaemonCallbackList) {
                // Reusing an existing stub means registering the same name again sends the remote
                // side the identical binder object.
                DaemonImpTransport daemonCallback = mDaemonCallbackList.get(currentThreadname);
                if (daemonCallback == null) {
                    daemonCallback = new DaemonImpTransport(currentThreadname);
                }
                // The entry is stored before the remote call, so it stays in the map even if
                // remote registration returns false.
                mDaemonCallbackList.put(currentThreadname, daemonCallback);
                LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" registerDaemonService() Success End");
                return registerDaemonCallback(daemonCallback, currentThreadname, targetServiceName, targetActionName);
            }
        } catch (Exception e) {
            LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" registerDaemonService() Exception End");
            e.printStackTrace();
        }
        return false;
    }

    private boolean registerDaemonCallback(IHeartInterface stub, String currentThreadname,
                                 String targetServiceName, String targetActionName) {
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" registerDaemonCallback() Begin");
        boolean ret = false;
        try {
            // When disconnected, the NullPointerException is caught here and false is returned. No
            // reconnect is attempted on this path.
            ret = mDaemonService.registerService(stub, currentThreadname, targetServiceName, targetActionName);
        } catch (Exception e) {
            LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" registerDaemonCallback() Exception Occurred");
            e.printStackTrace();
        }
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" registerDaemonCallback() End ret = "+ret);
        return ret;
    }


    /**
     *
     * un register callback.
     * @param currentThreadname current daemon.
     * @return ret.
     */
    public boolean unRegisterDaemonService(String currentThreadname) {
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" unRegisterDaemonService() Begin");
        boolean ret = false;
        if(currentThreadname.isEmpty()) {
            LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" unRegisterDaemonService() Failed");
            return false;
        }
        try {
            synchronized (mDaemonCallbackList) {
                // The entry is removed before the remote call, so a failed remote unregistration
                // still drops the stub locally. An unknown name returns false without contacting
                // the service.
                DaemonImpTransport daemonCallback = mDaemonCallbackList.remove(currentThreadname);
                if (daemonCallback != null) {
                    ret = unRegisterService(daemonCallback, currentThreadname);
                }
            }
        } catch (Exception e) {
            LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" unRegisterDaemonService() Exception Occurred");
            e.printStackTrace();
        }
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" unRegisterDaemonService() End ret = "+ret);
        return ret;
    }

    private boolean unRegisterService(IHeartInterface stub, String threadName) {
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" unRegisterService() Begin");
        boolean ret = false;
        try {
            // As with registration, a missing connection surfaces as a caught exception and a
            // false result.
            ret = mDaemonService.unRegisterService(stub, threadName);
        } catch (Exception e) {
            LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" unRegisterService() Exception Occurred");
            e.printStackTrace();
        }
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" unRegisterService() End ret = "+ret);
        return ret;
    }

    /**
     *
     * notify daemon exception was finished.
     * @param startType daemon's type.
     * @return ret.
     */
    public boolean notifyStartService(int startType) {
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" notifyStartService() Begin");

        boolean ret = false;
        try {
            // A null mDaemonService throws NullPointerException here, which selects the reconnect
            // branch below.
            ret = mDaemonService.notifyStartService(startType);
        } catch (NullPointerException e) {
            // Reconnects once and retries. After a successful reconnect, mDaemonService is
            // non-null, so the retry does not fail again for a missing interface.
            if(this.getServiceConnection()){
                ret = notifyStartService(startType);
            }else {
                ret = false;
            }
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" notifyStartService() end ret = "+ret);
        return ret;
    }



    /**
     * Base handling runs first, then the interface is dropped. Registered stubs stay in the map,
     * so a later registration under the same name reuses them.
     */
    @Override
    public void serviceDied(){
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" serviceDied() Begin");
        super.serviceDied();
        mDaemonService = null;
        LogUtils.dL(DaemonProxyLog.LOG_TAG,TAG+" serviceDied() End");
    }
}
