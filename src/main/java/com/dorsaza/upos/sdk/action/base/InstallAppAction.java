/*
 * Asks the service engine to install an app from the name, path and info given to the constructor.
 * The call returns nothing, so mRet is not set. A RemoteException is logged and rethrown as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class InstallAppAction extends Action {

    private static final String TAG = "InstallAppAction";
    private String appName = null;
    private String appPath = null;
    private String appInfo = null;

    /**
     * All three values go to the engine as given, and no check for null or empty strings is made
     * here.
     */
    public InstallAppAction(String appName, String appPath, String appInfo) {
        super();
        this.appName = appName;
        this.appPath = appPath;
        this.appInfo = appInfo;
    }

    @Override
    public void execute(String type) throws CallServiceException {
        try {
            ServiceAction.getInstance().getEngine().installApp(appName, appPath, appInfo);
        } catch (RemoteException e) {
            Log.e(TAG, "installapp with remote exception", e);
            throw new CallServiceException();
        }
    }
}
