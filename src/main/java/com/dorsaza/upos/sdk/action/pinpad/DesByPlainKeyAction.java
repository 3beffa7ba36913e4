/*
 * Runs DES encryption or decryption with the key picked by desKey's index. The input data, its
 * length and the DES type come from desEntity. The chosen direction sets the service mode flag: 0
 * for ENC and 1 for DEC. The output bytes and their length are written back into desEntity. mRet
 * is 1 when the service returns null and 0 otherwise.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.pinpad.DesEntity;
import com.dorsaza.upos.sdk.pinpad.DesKeyEntity;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

/**
 * 使用明文密钥进行DES加解密
 *
 */
public class DesByPlainKeyAction extends Action{

    private static final String TAG="DesByPlainKeyAction";

    private DesEntity desEntity;
    private DesActionEnum action;
    private DesKeyEntity desKey;

    public DesByPlainKeyAction(DesKeyEntity desKey, DesEntity desEntity, DesActionEnum action){
        this.desEntity=desEntity;
        this.action=action;
        this.desKey = desKey;
    }

    @Override
    public void execute(String module) throws CallServiceException {

        try{

            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();

            // Only ENC and DEC call the service; any other constant falls to default, which leaves
            // desEntity and mRet untouched.
            switch(action){
                case ENC:
                    desEntity.setDesData(pinPad.desByPlainKey(desKey.getIndex(), desEntity.getOrgData(), desEntity.getOrgDataLen(),desEntity.getDesType().toInt(), 0));
                    if(desEntity.getDesData()==null){
                        mRet=1;
                    }else{
                        // The stored length follows the returned array, so 16 bytes out gives a
                        // desDataLen of 16, whatever orgDataLen was.
                        desEntity.setDesDataLen(desEntity.getDesData().length);
                        mRet=0;
                    }
                    break;
                case DEC:
                    desEntity.setDesData(pinPad.desByPlainKey(desKey.getIndex(), desEntity.getOrgData(), desEntity.getOrgDataLen(),desEntity.getDesType().toInt(), 1));
                    if(desEntity.getDesData()==null){
                        mRet=1;
                    }else{
                        desEntity.setDesDataLen(desEntity.getDesData().length);
                        mRet=0;
                    }
                    break;
                default:
                    break;
            }

        }catch(RemoteException e){

            // The exception is logged here because the CallServiceException thrown next is built
            // without the RemoteException as its cause.
            Log.e(TAG, "setdesdata with remote exception", e);
            throw new CallServiceException();
        }
    }
}
