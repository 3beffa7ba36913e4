/*
 * Queries whether the pin pad is currently taking input and stores the service's answer in mRet. A
 * RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class IsInputtingAction extends Action {

    private static final String TAG = "IsInputingAction";

    @Override
    public void execute(String param) throws CallServiceException {
        try {

                mRet = ServiceAction.getInstance().getEngine().getPinPad().isInputting();
        }  catch (RemoteException e) {
            Log.e(TAG, "isInputting with remote exception", e);
            throw new CallServiceException();
        }
    }

}
