/*
 * Passes the clock time string given to the constructor to the service engine's setSystemClock
 * unchanged, with no parsing or validation here. No result is stored, and a RemoteException is
 * logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class SetSystemClockAction extends Action {

    private static final String TAG = "SetSystemClockAction";
    private String clockTime = null;

    public SetSystemClockAction(String clockTime) {
        super();
        this.clockTime = clockTime;
    }

    @Override
    public void execute(String type) throws CallServiceException {
        try {
            ServiceAction.getInstance().getEngine().setSystemClock(clockTime);
        } catch (RemoteException e) {
            Log.e(TAG, "setsystemclock with remote exception", e);
            throw new CallServiceException();
        }
    }
}
