/*
 * Switches one LED on or off through the engine's LED driver, choosing the light by
 * LightModeEnum.toInt(). No result is stored, and a RemoteException from either the driver lookup
 * or setLed is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.system.LightModeEnum;

public class SetLedAction extends Action {

    private static final String TAG = "SetLedAction";

    private LightModeEnum lightMode = null;
    private boolean on = false;

    public SetLedAction(LightModeEnum lightMode, boolean on) {
        super();
        this.lightMode = lightMode;
        this.on = on;
    }

    @Override
    public void execute(String type) throws CallServiceException {
        try {
            ServiceAction.getInstance().getEngine().getLEDDriver().setLed(lightMode.toInt(), on);
        } catch (RemoteException e) {
            Log.e(TAG, "setled with remote exception", e);
            throw new CallServiceException();
        }
    }
}
