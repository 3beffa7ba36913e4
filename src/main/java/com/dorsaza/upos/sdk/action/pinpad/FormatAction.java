/*
 * Formats the pinpad through the service's format call and keeps its integer return code in mRet.
 * A RemoteException is logged with its stack trace and surfaces as a CallServiceException that has
 * no cause.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

/**
 * 格式化密码键盘
 *
 */
public class FormatAction extends Action{

    private static final String TAG="FormatAction";

    @Override
    public void execute(String module) throws CallServiceException {

        try{
            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();

            // The service's code is stored as it is; this class does not map it to success or
            // failure.
            mRet=pinPad.format();

        }catch(RemoteException mE){
            Log.e(TAG, "format with remote exception", mE);
            throw new CallServiceException();
        }

    }

}
