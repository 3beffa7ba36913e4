/*
 * Deletes the master key at keyIndex through the pinpad service and keeps the service's return
 * code in mRet. A RemoteException is logged with its stack trace and then replaced by a
 * CallServiceException that carries no cause.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

/**
 * 删除指定主密钥
 *
 */
public class DeleteMKeyAction extends Action{

    private static final String TAG="DeleteMKeyAction";

    private int keyIndex;

    public DeleteMKeyAction(int keyIndex){
        this.keyIndex=keyIndex;
    }

    @Override
    public void execute(String module) throws CallServiceException {

        try{

            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();

            // keyIndex reaches the service without any check in this class.
            mRet=pinPad.deleteMKey(keyIndex);

        }catch(RemoteException e){
            Log.e(TAG, "deletemkey with remote exception", e);
            throw new CallServiceException();
        }
    }
}
