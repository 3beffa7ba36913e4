/*
 * Asks the engine's log recorder for the log directory path, keeps it in mRet and writes it to the
 * error log. A RemoteException from getting the recorder or the path is logged and rethrown as
 * CallServiceException.
 */
package com.dorsaza.upos.sdk.action.log;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

/**
 * 获取日志目录
 */
public class GetLogFilePathAction extends Action {

    private static final String TAG = "GetLogFilePathAction";

    public GetLogFilePathAction() {
    }

    @Override
    public void execute(String type) throws CallServiceException {
        try {
            mRet = ServiceAction.getInstance().getEngine()
                    .getLogRecorder().getLogFilePath();
            Log.e(TAG, "GetLogFilePath path:" + mRet);
        } catch (RemoteException e) {
            Log.e(TAG, "GetLogFilePath with remote exception", e);
            throw new CallServiceException();
        }
    }
}
