/*
 * Loads a plaintext DES key into the pinpad by passing desKey's index, key bytes and key length to
 * the service, and keeps the returned code in mRet. A RemoteException is logged and then rethrown
 * as CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.pinpad.DesKeyEntity;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

/**
 * 加载明文DesKey
 */
public class WritePlainDesKeyAction extends Action{

	private static final String TAG="WritePlainDesKeyAction";
	private DesKeyEntity desKey;

	public WritePlainDesKeyAction(DesKeyEntity desKey){

		this.desKey=desKey;
	}

	@Override
	public void execute(String module) throws CallServiceException {

		try{

			PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();

			// The key length is passed separately from the key array, as the entity holds it.
			mRet=pinPad.loadPlainDesKey(desKey.getIndex(), desKey.getKey(), desKey.getKeyLen());

		}catch(RemoteException e){

			Log.e(TAG, "loadplaindeskey with remote exception", e);
			throw new CallServiceException();
		}
	}
}
