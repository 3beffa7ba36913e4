/*
 * Loads a master key into the pinpad, either as plaintext or encrypted under another key.
 * encryptIndex chooses the route: -1 means a plain load, and any other value is passed to the
 * encrypted load as its key index. The service's return code goes to mRet, and a RemoteException
 * is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.pinpad.MainKeyEntity;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

/**
 * 下载主密钥
 *
 */
public class WriteMKeyAction extends Action{

    private static final String TAG="WriteMKeyAction";

    private MainKeyEntity mainKey;
    private int encryptIndex;
    private boolean overwrite;

    public WriteMKeyAction(MainKeyEntity mainKey, boolean overwrite){

        this.mainKey=mainKey;
        // -1 marks a plain load; the second constructor delegates here and then overwrites this
        // value.
        this.encryptIndex = -1;
        this.overwrite = overwrite;
    }

    public WriteMKeyAction(MainKeyEntity mainKey, int encryptIndex, boolean overwrite){

        this(mainKey,overwrite);
        this.encryptIndex = encryptIndex;

    }

    @Override
    public void execute(String module) throws CallServiceException {

        try{
            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();

            // An explicit encryptIndex of -1 from the three-argument constructor also takes this
            // branch, so (key, -1, true) loads the key as plaintext with overwrite set.
            if(encryptIndex == -1){
                mRet=pinPad.loadPlainMKey(mainKey.getKeyIdx(), mainKey.getKeyData(), mainKey.getKeyDataLen(),overwrite);
            }else{
                mRet = pinPad.loadEncryptMKey(mainKey.getKeyIdx(), mainKey.getKeyData(),
                        mainKey.getKeyDataLen(), encryptIndex,overwrite);
            }
        }catch(RemoteException mE){
            Log.e(TAG, "loadmkey with remote exception", mE);
            throw new CallServiceException();
        }
    }
}
