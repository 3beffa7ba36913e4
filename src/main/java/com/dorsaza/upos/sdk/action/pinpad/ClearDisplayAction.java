/*
 * Clears one pinpad screen, chosen by screenId, through the pinpad service. mRet is not assigned
 * here. A RemoteException is logged and turned into CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

/**
 * 清空PinPad显示屏
 *
 */
public class ClearDisplayAction extends Action{

    private static final String TAG="ClearDisplayAction";

    private int screenId;

    public ClearDisplayAction(int screenId){
        this.screenId=screenId;
    }

    @Override
    public void execute(String module) throws CallServiceException {

        try{

            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();

            // The screen id is passed through as given, with no range check in this class.
            pinPad.ppScrClr(screenId);

        }catch(RemoteException e){

            Log.e(TAG, "ppscrclr with remote exception", e);
            throw new CallServiceException();
        }
    }
}
