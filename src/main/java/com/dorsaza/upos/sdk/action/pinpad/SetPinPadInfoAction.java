/*
 * Sends a Bundle of information to the pin pad through setPinpadDisInfo and keeps the returned
 * result in mRet. Missing inputs produce a -1 result instead of an exception.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.Bundle;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

public class SetPinPadInfoAction extends Action {
    private static final String TAG = "SetPinPadInfoAction";
    private Bundle info;

    public SetPinPadInfoAction(Bundle infoBundle) {
        info = infoBundle;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            PinPad pinpad = ServiceAction.getInstance().getEngine().getPinPad();
            // A null pin pad or null Bundle sets mRet to -1 without calling the service, giving
            // callers a failure code rather than an exception.
            if(pinpad == null || info == null) {
                Log.e(TAG, "SetPinPadInfoAction pinpad or bundle is null");
                mRet = -1;
                return;
            }
            mRet = pinpad.setPinpadDisInfo(info);
        } catch (Exception e) {
            Log.e(TAG, "SetPinPadInfoAction with exception", e);
            throw new CallServiceException();
        }
    }

}
