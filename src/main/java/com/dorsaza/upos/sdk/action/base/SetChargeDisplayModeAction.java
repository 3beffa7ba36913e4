/*
 * Turns the charge display mode on or off through the service engine, using the flag fixed at
 * construction. Nothing is stored in mRet, and a RemoteException is logged and rethrown as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class SetChargeDisplayModeAction extends Action {

    private static final String TAG = "SetChargeDisplayModeAction";
    private boolean enabled = false;

    public SetChargeDisplayModeAction(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void execute(String type) throws CallServiceException {
        try {
            ServiceAction.getInstance().getEngine().setChargeDisplayMode(enabled);
        } catch (RemoteException e) {
            Log.e(TAG, "SetChargeDisplayMode with remote exception", e);
            throw new CallServiceException();
        }
    }
}
