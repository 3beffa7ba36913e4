/*
 * Queries the engine's log recorder for its recording status, stores the value in mRet and logs
 * it. A RemoteException from the recorder lookup or the status query is logged and rethrown as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.log;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

/**
 * 查看日志记录状态
 */
public class GetStatusAction extends Action {

    private static final String TAG = "GetStatusAction";

    public GetStatusAction() {
    }

    @Override
    public void execute(String type) throws CallServiceException {
        try {
            mRet = ServiceAction.getInstance().getEngine()
                    .getLogRecorder().getStatus();
            Log.e(TAG, "getStatus result:" + mRet);
        } catch (RemoteException e) {
            Log.e(TAG, "GetStatus with remote exception", e);
            throw new CallServiceException();
        }
    }
}
