/*
 * Stops log recording through the engine's log recorder, stores the recorder's result in mRet and
 * logs it at error level. A RemoteException from either the recorder lookup or the close call is
 * logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.log;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

/**
 * 关闭日志记录
 */
public class CloseRecordAction extends Action {

    private static final String TAG = "CloseRecordAction";

    public CloseRecordAction() {
    }

    @Override
    public void execute(String type) throws CallServiceException {
        try {
            mRet = ServiceAction.getInstance().getEngine()
                    .getLogRecorder().closeRecorder();
            Log.e(TAG, "CloseRecord result:" + mRet);
        } catch (RemoteException e) {
            Log.e(TAG, "CloseRecord with remote exception", e);
            throw new CallServiceException();
        }
    }
}
