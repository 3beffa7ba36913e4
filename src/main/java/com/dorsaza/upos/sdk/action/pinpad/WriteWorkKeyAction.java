/*
 * Loads a work key into the pinpad, passing the index from getmKeyIdx, the type from getwKeyType
 * as an int, and the key bytes with their length. The service's return code becomes mRet. A
 * RemoteException is logged and rethrown as CallServiceException.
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
 * 加载工作密钥
 *
 */
public class WriteWorkKeyAction extends Action{

    private static final String TAG="WriteWkeyAction";

    //工作密钥 内容
    private WorkKeyEntity workKey;

    public WriteWorkKeyAction(WorkKeyEntity workKey){
        this.workKey=workKey;
    }

    @Override
    public void execute(String module) throws CallServiceException {

        try{
            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();
            // The type enum goes through toInt before the call, because the service takes plain
            // ints.
            mRet=pinPad.loadWKey(workKey.getmKeyIdx(), workKey.getwKeyType().toInt(), workKey.getKeyData(), workKey.getKeyDataLen());

        }catch(RemoteException e){
            Log.e(TAG, "loadwkey with remote exception", e);
            throw new CallServiceException();
        }
    }
}
