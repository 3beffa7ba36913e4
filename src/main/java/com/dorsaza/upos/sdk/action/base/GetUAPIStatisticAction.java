/*
 * Reads the UAPI call statistics from the service engine as a string array and stores it in mRet
 * as returned, null included. A RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

/**
 * 获取UAPI调用的统计信息
 * 
 */

public class GetUAPIStatisticAction extends Action {

	private static final String TAG = "GetUAPIStatisticAction";

	@Override
	public void execute(String type) throws CallServiceException {
		String[] statistic = null;
		try {
			statistic = ServiceAction.getInstance().getEngine()
					.getUAPIStatistic();
		} catch (RemoteException e) {
			Log.e(TAG, "GetUAPIStatisticAction with remote exception", e);
			throw new CallServiceException();
		}
		mRet = statistic;
	}
}
