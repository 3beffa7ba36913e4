/*
 * Hands a master key byte array to the pin pad's setMasterKey and stores the returned result in
 * mRet. A RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class SetMasterKeyAction extends Action {
    private static final String TAG = "SetMasterKeyAction";
    /**
     * Kept by reference, so any change to the array between construction and execute is what the
     * service receives.
     */
    private byte[] masterKey;

    public SetMasterKeyAction(byte[] masterKey) {
        this.masterKey = masterKey;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            mRet = ServiceAction.getInstance().getEngine().getPinPad().setMasterKey(masterKey);
        } catch (RemoteException e) {
            Log.e(TAG, "SetMasterKeyAction with remote exception", e);
            throw new CallServiceException();
        }
    }
}
