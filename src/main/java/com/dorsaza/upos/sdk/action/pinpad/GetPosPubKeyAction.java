/*
 * Reads the terminal's public key from the pin pad as a Bundle and returns it through mRet. A
 * RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class GetPosPubKeyAction extends Action {
    private static final String TAG = "GetPosPubKeyAction";

    public GetPosPubKeyAction() {
    }

    @Override
    public void execute(String param) throws CallServiceException {
        Bundle posPublicKey = null;
        try {
            posPublicKey = ServiceAction.getInstance().getEngine().getPinPad().getPosPublicKey();
        } catch (RemoteException e) {
            Log.e(TAG, "GetPosPubKeyAction with remote exception", e);
            throw new CallServiceException();
        }

        // A null result returns without assigning mRet and without raising an error, so callers
        // must handle an empty result.
        if (posPublicKey == null) {
            return;
        }
        mRet = posPublicKey;
    }
}
