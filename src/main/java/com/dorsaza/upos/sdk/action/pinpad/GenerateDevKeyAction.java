/*
 * Has the pinpad service generate a device key and stores the service's return code in mRet. A
 * RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

/**
 * 生成设备密钥
 *
 */
public class GenerateDevKeyAction extends Action {

    private static final String TAG="GenerateDevKeyAction";

    /**
     * Takes no parameters, because the service call needs no input.
     */
    public GenerateDevKeyAction() {
    }

    @Override
    public void execute(String module) throws CallServiceException {

        try{
            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();

            mRet=pinPad.generateDeviceKey();

        }catch(RemoteException mE){
            Log.e(TAG, "GenerateDevKeyAction with remote exception", mE);
            throw new CallServiceException();
        }
    }

}
