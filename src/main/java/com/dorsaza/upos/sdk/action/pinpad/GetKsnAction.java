/*
 * Fetches the key serial numbers from the pin pad as a Bundle and copies three entries, ICKSN,
 * PINKSN and TKKSN, into a plain map that becomes mRet. A RemoteException is rethrown as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

import java.util.HashMap;
import java.util.Map;

public class GetKsnAction extends Action {

    private final static String TAG = "GetKSNAction";

    @Override
    public void execute(String param) throws CallServiceException {
        Bundle resultBundle = null;
        try {
            resultBundle = ServiceAction.getInstance().getEngine().getPinPad().getKSN();
        } catch (RemoteException e) {
            Log.e(TAG, "ReadSNAction with remote exception", e);
            throw new CallServiceException();
        }
        // A null Bundle from the service ends execute quietly, without an exception and without
        // assigning mRet.
        if (resultBundle == null) {
            return;
        }
        Map<String, String> ksn = new HashMap();
        String bundleValue = resultBundle.getString("ICKSN");
        // A missing entry is stored as an empty string rather than null, so the map always holds
        // all three keys. For example, a Bundle holding only PINKSN yields ICKSN="" and TKKSN="".
        ksn.put("ICKSN", bundleValue == null ? "" : bundleValue);

        bundleValue = resultBundle.getString("PINKSN");
        ksn.put("PINKSN", bundleValue == null ? "" : bundleValue);
        bundleValue = resultBundle.getString("TKKSN");
        ksn.put("TKKSN", bundleValue == null ? "" : bundleValue);
        mRet = ksn;
    }

}
