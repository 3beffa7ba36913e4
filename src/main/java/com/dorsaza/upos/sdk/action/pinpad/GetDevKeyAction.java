/*
 * Fetches the device key from the pinpad service as a Bundle and stores the Bundle itself in mRet,
 * so callers get an object rather than a numeric code. A RemoteException is logged and rethrown as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

/**
 * 获取设备密钥
 *
 */
public class GetDevKeyAction extends Action {

    private static final String TAG="GetDevKeyAction";

    public GetDevKeyAction() {
    }

    @Override
    public void execute(String module) throws CallServiceException {

        try {
            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();

            Bundle bundle = pinPad.getDeviceKey();

            // On a null Bundle the method returns early, and mRet keeps whatever value it held
            // before.
            if(bundle==null)
                return;
            mRet =  bundle;


        } catch (RemoteException mE) {
            Log.e(TAG, "GetDevKeyAction with remote exception", mE);
            throw new CallServiceException();
        }
    }



}
