/*
 * Encrypts desEntity's input with the work key chosen by getmKeyIdx and getwKeyType, and has the
 * service fill a 16-byte buffer. The buffer becomes desData only when the service returns 0. In
 * that case mRet is 0; otherwise it is 1. The final code is logged after the try block.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.pinpad.DesEntity;
import com.dorsaza.upos.sdk.pinpad.WorkKeyEntity;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

/**
 * 使用加载的工作密钥进行加密
 *
 */
public class DesEncryptAction extends Action{

    private static final String TAG="DesEncryptAction";

    private WorkKeyEntity workKey;
    private DesEntity desEntity;

    public DesEncryptAction(WorkKeyEntity workKey, DesEntity desEntity){
        this.workKey=workKey;
        this.desEntity=desEntity;
    }

    @Override
    public void execute(String module) throws CallServiceException {

        try{

            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();
            // The output buffer is 16 bytes, so on success desDataLen is set to 16 no matter how
            // long the input was.
            byte[] mDesData=new byte[16];

            // desData is the output when the service returns 0, and null otherwise, so a failure
            // never passes on an earlier call's output.
            desEntity.setDesData(0==pinPad.desEncByWKey(workKey.getmKeyIdx(), workKey.getwKeyType().toInt(), desEntity.getOrgData(), desEntity.getOrgDataLen(), desEntity.getDesType().toInt(), mDesData) ? mDesData : null);

            if(desEntity.getDesData()==null){
                mRet=1;
            }else{
                desEntity.setDesDataLen(mDesData.length);
                mRet = 0;

            }

        }catch(RemoteException e){
            Log.e(TAG, "desencbywkey with remote exception", e);
            throw new CallServiceException();
        }
        // Reached only when no exception was thrown, so it logs 0 or 1, at error level.
        Log.e(TAG, "desencbywkey mRet:" + mRet);
    }
}
