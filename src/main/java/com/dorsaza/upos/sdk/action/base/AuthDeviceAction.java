/*
 * Asks the service engine to authenticate the device with the key given to the constructor and
 * puts the reply in mRet as a one-entry map. A RemoteException is logged and rethrown as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

import java.util.HashMap;

public class AuthDeviceAction extends Action {

    private static final String TAG = "AuthDeviceAction";
    private String authKey = null;

    public AuthDeviceAction(String authKey) {
        this.authKey = authKey;
    }

    @Override
    public void execute(String type) throws CallServiceException {
        Bundle data = null;
        try {
            data = ServiceAction.getInstance().getEngine().authDevice(authKey);
        } catch (RemoteException e) {
            Log.e(TAG, "AuthDeviceAction with remote exception", e);
            throw new CallServiceException();
        }
        // A null reply returns early, so mRet keeps whatever it held before this call.
        if (data == null) {
            return;
        } else {
            HashMap<String, Object> map = new HashMap<String, Object>();
            String tmp = data.getString("AUTHDATA");
            // A missing AUTHDATA entry is stored as an empty string, so the map never holds null
            // for that key.
            if (null == tmp) {
                tmp = "";
            }
            map.put("AUTHDATA", tmp);
            mRet = map;
        }
    }
}
