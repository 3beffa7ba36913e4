/*
 * Asks the service engine to reset the application secret information. The call gives no result,
 * so mRet is left as is, and a RemoteException is logged and rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;

/**
 * 重置应用密钥相关信息
 * 
 */

public class ResetSystemSecretAction extends Action {

	private static final String TAG = "ResetSystemSecretAction";

	public ResetSystemSecretAction() {

	}

	@Override
	public void execute(String type) throws CallServiceException {
		try {
			ServiceAction.getInstance().getEngine().resetSystemSecret();
		} catch (RemoteException e) {
			Log.e(TAG, "ResetSystemSecretAction with remote exception", e);
			throw new CallServiceException();
		}
	}
}
