/*
 * Fetches device detail from the service engine and copies every bundle entry into a JSONObject,
 * which is stored in mRet. A RemoteException becomes CallServiceException, and a null bundle
 * leaves mRet unchanged.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Set;

public class GetDeviceDetailAction extends Action {

    private static final String TAG = "GetDeviceDetailAction";

    @Override
    public void execute(String type) throws CallServiceException {
        Bundle data = null;
        try {
            data = ServiceAction.getInstance().getEngine().getDevDetail();
        } catch (RemoteException e) {
            Log.e(TAG, "getDeviceDetail with remote exception", e);
            throw new CallServiceException();
        }
        if (data == null) {
            return;
        }
        JSONObject json = new JSONObject();
        Set<String> keys = data.keySet();
        for (String key : keys) {
            try {
                // Each value is cast to String before it is inserted. A JSONException on one key
                // is only printed, so the remaining keys are still copied.
                json.put(key, (String) data.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mRet = json;
    }
}
