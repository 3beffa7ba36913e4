/*
 * Asks the service engine to uninstall the named package, passing the caller's
 * OnUninstallAppListener to the engine as is, with no local wrapper. No result is stored, and a
 * RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.engine.OnUninstallAppListener;

public class UninstallAppAction extends Action {

    private static final String TAG = "UninstallAppAction";
    private String packageName = null;
    private OnUninstallAppListener listener;

    public UninstallAppAction(String packageName, OnUninstallAppListener listener) {
        super();
        this.packageName = packageName;
        this.listener = listener;
    }

    @Override
    public void execute(String type) throws CallServiceException {
        try {
            ServiceAction.getInstance().getEngine().uninstallApp(packageName, listener);
        } catch (RemoteException e) {
            Log.e(TAG, "UninstallAppAction with remote exception", e);
            throw new CallServiceException();
        }
    }
}
