/*
 * Asks the pinpad service for a check value of the work key chosen by getmKeyIdx and the type from
 * getwKeyType, and stores the service's integer result in mRet. A RemoteException is logged and
 * rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.pinpad.WorkKeyEntity;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

/**
 * 计算工作密钥校验值
 *
 */
public class CalcWKeyCheckValueAction extends Action{

    private static final String TAG="CalcWKeyCheckValueAction";

    private WorkKeyEntity workKey;

    public CalcWKeyCheckValueAction(WorkKeyEntity workKey){
        this.workKey=workKey;
    }

    @Override
    public void execute(String module) throws CallServiceException {

        try{

            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();

            // The int the service returns becomes the result as it is; this class reads no
            // check-value bytes.
            mRet=pinPad.calcWKeyKCV(workKey.getmKeyIdx(), workKey.getwKeyType().toInt());

        }catch(RemoteException e){

            Log.e(TAG, "calcwkeykcv with remote exception", e);
            throw new CallServiceException();
        }
    }
}
