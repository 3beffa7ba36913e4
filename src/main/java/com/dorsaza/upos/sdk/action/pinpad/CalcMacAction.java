/*
 * Computes a MAC through the pinpad service, using the key index from getmKeyIdx and the entity's
 * algorithm mode, DES type and input data, and writes the MAC back into the MacEntity. A
 * RemoteException is logged and rethrown as CallServiceException. Otherwise mRet is 0 when the
 * returned MAC is 8 or 16 bytes long, and 1 in every other case.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.pinpad.MacEntity;
import com.dorsaza.upos.sdk.pinpad.WorkKeyEntity;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

/**
 * 计算MAC
 *
 */
public class CalcMacAction extends Action{

    private static final String TAG="CalMacAction";

    //工作密钥 内容
    private WorkKeyEntity workKey;

    //MAC计算实体
    private MacEntity macEntity;

    /**
     * Both entities are kept by reference: execute reads its settings from them and stores its
     * output into macEntity.
     */
    public CalcMacAction(WorkKeyEntity workKey, MacEntity macEntity){
        this.workKey=workKey;
        this.macEntity=macEntity;
    }

    @Override
    public void execute(String module) throws CallServiceException {

        try{
            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();

            macEntity.setMacData(pinPad.getMac(workKey.getmKeyIdx(), macEntity.getAlgMode().toInt(), macEntity.getDesType().toInt(), macEntity.getOrgData()));

        }catch(RemoteException mE){
            Log.e(TAG, "getmac with remote exception", mE);
            throw new CallServiceException();
        }

        // A null result, or any other size such as a 4-byte array, gives 1; an 8-byte or a 16-byte
        // array gives 0.
        if(macEntity.getMacData()==null||(macEntity.getMacData().length!=8&&macEntity.getMacData().length!=16)){
            mRet=1;
        }else{
            mRet=0;
        }
    }
}
