/*
 * Asks the pin pad to load a main key through loadKeyByCom. It passes a key slot index and the
 * MainKeyTypeEnum converted with toInt, and the returned result goes to mRet. A RemoteException
 * becomes CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.pinpad.MainKeyTypeEnum;

public class LoadKeyByComAction extends Action {
    private final static String TAG = "LoadKeyByComAction";
    /**
     * Fixed at construction and forwarded without a range check. A null mainKeyType throws
     * NullPointerException in execute, outside the RemoteException handler.
     */
    private int keyIndex;
    private MainKeyTypeEnum mainKeyType;
    public LoadKeyByComAction(int keyIndex,MainKeyTypeEnum mainKeyType) {
        this.keyIndex = keyIndex;
        this.mainKeyType = mainKeyType;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {


                mRet = ServiceAction.getInstance().getEngine().getPinPad().loadKeyByCom(keyIndex,mainKeyType.toInt());

        } catch (RemoteException e) {
            Log.e(TAG, "loadkeybycom with remote exception", e);
            throw new CallServiceException();
        }
    }
}
