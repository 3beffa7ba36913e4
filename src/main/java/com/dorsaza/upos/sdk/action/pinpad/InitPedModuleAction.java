/*
 * Initialises the pin pad for a chosen PinPadTypeEnum. execute converts the type with toInt,
 * passes it to initPinPad and keeps the returned result in mRet. A RemoteException is logged and
 * rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.pinpad.PinPadTypeEnum;

public class InitPedModuleAction extends Action {
    private static final String TAG = "InitPedModuleAction";

    /**
     * Not checked for null. A null type fails with NullPointerException at toInt, which escapes
     * because only RemoteException is caught.
     */
    private PinPadTypeEnum pinPadType;

    public InitPedModuleAction(PinPadTypeEnum pinPadType) {
        this.pinPadType = pinPadType;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            mRet = ServiceAction.getInstance().getEngine().getPinPad().initPinPad(
                pinPadType.toInt());
        } catch (RemoteException e) {
            Log.e(TAG, "initpinpad with remote exception", e);
            throw new CallServiceException();
        }
    }
}
