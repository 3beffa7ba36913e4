/*
 * Sets the language type on the service engine, converting the enum with toInt() and passing flags
 * unchanged, and stores the engine's return value in mRet. A RemoteException is logged and
 * rethrown as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.system.LanguageTypeEnum;

/**
 * 设置语言类型
 * 
 */

public class SetLanguageAction extends Action {

	private static final String TAG = "SetLanguageAction";
	private LanguageTypeEnum languageType = null;
	private int flags = 0;

	public SetLanguageAction(LanguageTypeEnum languageType, int flags) {
		this.languageType = languageType;
		this.flags = flags;
	}

	@Override
	public void execute(String type) throws CallServiceException {
		try {
			// languageType must be non-null because toInt() runs before the call.
			mRet = ServiceAction.getInstance().getEngine()
					.setLanguageType(languageType.toInt(), flags);
		} catch (RemoteException e) {
			Log.e(TAG, "SetLanguageAction with remote exception", e);
			throw new CallServiceException();
		}
	}
}
