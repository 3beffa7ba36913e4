/*
 * Decodes a Base64 payload and passes the bytes with a key index to the service's tidSNEncrypt
 * call, storing whatever that call returns in mRet. A RemoteException is logged and rethrown as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

public class TidSnEncryptAction extends Action {

    private static final String TAG="TidSNEncryptAction";

    private String payload;
    private int keyIndex;
    public TidSnEncryptAction(String payload, int keyIndex) {
        this.payload = payload;
        this.keyIndex = keyIndex;
    }

    @Override
    public void execute(String module) throws CallServiceException {

        try {
            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();
            // Base64.decode throws IllegalArgumentException on malformed input, and this method
            // does not catch it.
            mRet = pinPad.tidSNEncrypt(Base64.decode(payload, Base64.DEFAULT), keyIndex);
        }catch(RemoteException mE){
            Log.e(TAG, "getmac with remote exception", mE);
            throw new CallServiceException();
        }
    }
}
