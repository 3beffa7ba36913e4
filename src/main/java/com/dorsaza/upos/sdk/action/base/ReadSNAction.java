/*
 * Reads the device info bundle from the service engine and stores its "sn" entry, cast to String,
 * in mRet. A RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class ReadSNAction extends Action {

    private static final String TAG = "ReadSNAction";

    @Override
    public void execute(String type) throws CallServiceException {
        String sn = null;
        Bundle data = null;
        try {
            data = ServiceAction.getInstance().getEngine().getDevInfo();
            // If the bundle has no sn key, mRet is set to null.
            sn = (String) data.get("sn");
        } catch (RemoteException e) {
            Log.e(TAG, "getdevinfo with remote exception", e);
            throw new CallServiceException();
        }
        mRet = sn;
    }
}
