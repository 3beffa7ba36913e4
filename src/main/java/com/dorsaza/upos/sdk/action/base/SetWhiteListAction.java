/*
 * Sends a list type and a package name array to the service engine and stores the engine's integer
 * result in mRet. A RemoteException is logged and rethrown, so the -1 default is never stored.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

/**
 * 设置接口访问黑白名单
 * 
 */

public class SetWhiteListAction extends Action {

	private static final String TAG = "SetWhiteListAction";
	private int listType;
	private String[] whiteList = null;

	public SetWhiteListAction(int listType, String[] backPackageList) {
		this.listType = listType;
		// The array reference is kept as given, so changes the caller makes before execute are
		// sent.
		whiteList = backPackageList;
	}

	@Override
	public void execute(String type) throws CallServiceException {
		int result = -1;
		try {
			result = ServiceAction.getInstance().getEngine()
					.setWhiteList(listType, whiteList);
		} catch (RemoteException e) {
			Log.e(TAG, "SetWhiteListAction with remote exception", e);
			throw new CallServiceException();
		}
		mRet = result;
	}
}
