/*
 * Tells the pin pad to advance the key serial number for the given KsnType. It passes the type's
 * getValue result to increaseKSN and stores the returned result in mRet. A RemoteException is
 * logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.pinpad.KsnType;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

public class IncreaseKsnAction extends Action {
    private final static String TAG = "IncreaseKSNAction";
    /**
     * A null type makes execute log and return without calling the service, leaving mRet
     * unassigned.
     */
    private KsnType request = null;

    public IncreaseKsnAction(KsnType request) {
        this.request = request;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            if (request == null) {
                Log.e(TAG, "IncreaseKSNAction,parameter is error");
                return;
            }
            PinPad pinPad = ServiceAction.getInstance().getEngine().getPinPad();
            // Logged at error level on the normal path too, recording which type is about to be
            // advanced.
            Log.e(TAG, "IncreaseKSNAction type:" + request.getValue());
            mRet = pinPad.increaseKSN(request.getValue());
        } catch (RemoteException e) {
            Log.e(TAG, "IncreaseKSNAction with remote exception", e);
            throw new CallServiceException();
        }
    }
}
