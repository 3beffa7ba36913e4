/*
 * Asks the pin pad to cancel input through cancelInput and stores the returned result in mRet. A
 * RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class StopInputAction extends Action {

    private static final String TAG = "StopInputAction";

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            mRet = ServiceAction.getInstance().getEngine().getPinPad().cancelInput();

        } catch (RemoteException e) {
            Log.e(TAG, "cancelinput with remote exception", e);
            throw new CallServiceException();
        }
    }

}
