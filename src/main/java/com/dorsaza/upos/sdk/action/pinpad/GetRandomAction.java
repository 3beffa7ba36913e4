/*
 * Asks the pin pad for a random value in one remote call and stores whatever it returns in mRet,
 * with no checks on the result. A RemoteException is logged and turned into CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class GetRandomAction extends Action {
    private final static String TAG = "GetRandomAction";

    @Override
    public void execute(String param) throws CallServiceException {
        try {
                mRet = ServiceAction.getInstance().getEngine().getPinPad().getRandom();
        } catch (RemoteException e) {
            Log.e(TAG, "getrandom with remote exception", e);
            throw new CallServiceException();
        }
    }
}
