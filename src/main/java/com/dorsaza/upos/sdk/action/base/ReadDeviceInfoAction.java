/*
 * Reads the device info bundle from the service engine and builds a map keyed by ModuleEnum,
 * looking up each constant by its toString() name. SDK_VER is never read from the bundle and is
 * filled with a fixed string instead. A null bundle leaves mRet unchanged.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.system.ModuleEnum;

import java.util.HashMap;

public class ReadDeviceInfoAction extends Action {

    private static final String TAG = "ReadSNAction";

    @Override
    public void execute(String type) throws CallServiceException {
        Bundle data = null;
        try {
            data = ServiceAction.getInstance().getEngine().getDevInfo();
        } catch (RemoteException e) {
            Log.e(TAG, "getdevinfo with remote exception", e);
            throw new CallServiceException();
        }
        if (data == null) {
            return;
        } else {
            HashMap<ModuleEnum, String> map = new HashMap<ModuleEnum, String>();
            for (ModuleEnum item : ModuleEnum.values()) {
                if (item != ModuleEnum.SDK_VER) {
                    // Constants whose name is absent from the bundle are left out of the map, so
                    // callers must expect missing keys rather than null values.
                    if (data.containsKey(item.toString())) {
                        map.put(item, data.getString(item.toString()));
                    }
                } else {
                    map.put(item, "2.0.1");
                }
            }
            mRet = map;
        }
    }
}
