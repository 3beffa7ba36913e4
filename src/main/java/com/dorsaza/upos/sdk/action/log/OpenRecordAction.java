/*
 * Starts log recording through the engine's log recorder, stores the recorder's reply in mRet and
 * logs it at error level. A RemoteException from the recorder lookup or the open call is logged
 * and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.log;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

/**
 * 打开日志记录
 */
public class OpenRecordAction extends Action {

    private static final String TAG = "OpenRecordAction";

    public OpenRecordAction() {
    }

    @Override
    public void execute(String type) throws CallServiceException {
        try {
            mRet = ServiceAction.getInstance().getEngine()
                    .getLogRecorder().openRecorder();
            Log.e(TAG, "openRecorder result:" + mRet);
        } catch (RemoteException e) {
            Log.e(TAG, "openRecorder with remote exception", e);
            throw new CallServiceException();
        }
    }
}
