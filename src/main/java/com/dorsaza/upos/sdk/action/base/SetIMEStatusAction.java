/*
 * Sends an input method status to the service engine as the integer from IMEStatus.toInt(). No
 * result is kept, and a RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.system.IMEStatus;

public class SetIMEStatusAction extends Action {

    private static final String TAG = "SetIMEStatusAction";
    private IMEStatus imeStatus;

    public SetIMEStatusAction(IMEStatus imeStatus) {
        this.imeStatus = imeStatus;
    }

    @Override
    public void execute(String type) throws CallServiceException {
        try {
            // imeStatus must be non-null, since toInt() is called on it before the remote call.
            ServiceAction.getInstance().getEngine().setIMEStatus(imeStatus.toInt());
        } catch (RemoteException e) {
            Log.e(TAG, "setimestatus with remote exception", e);
            throw new CallServiceException();
        }
    }
}
