/*
 * Reads the interface access list from the service engine as a string array and stores it in mRet
 * as returned. A RemoteException is logged and turned into CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

/**
 * 获取接口访问白名单
 * 
 */

public class GetWhiteListAction extends Action {

	private static final String TAG = "GetWhiteListAction";

	@Override
	public void execute(String type) throws CallServiceException {
		String[] listInfo = null;
		try {
			listInfo = ServiceAction.getInstance().getEngine()
					.getWhiteList();
		} catch (RemoteException e) {
			Log.e(TAG, "GetWhiteListAction with remote exception", e);
			throw new CallServiceException();
		}
		mRet = listInfo;
	}
}
