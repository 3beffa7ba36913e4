/*
 * Wraps one call to the pin pad's diversified encryption. The constructor keeps the key index, the
 * input data and the diversification data. execute validates them and passes them unchanged to
 * getDiversifiedEncryptData, storing the answer in mRet. A RemoteException is logged and converted
 * to CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class GetDiversifiedEncryptDataAction extends Action {

    private static final String TAG = "GetDiversifiedEncryptDataAction";
    private String inputData = null;
    private String diversifyData = null;
    /**
     * Default of -1 means no key index was given, and execute treats that value as invalid.
     */
    private int keyIndex = -1;

    public GetDiversifiedEncryptDataAction(int keyIndex, String inputData, String diversifyData) {
        this.inputData = inputData;
        this.diversifyData = diversifyData;
        this.keyIndex = keyIndex;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            // A null input, null diversification data or index -1 only logs and returns, so the
            // caller sees no exception and mRet is left unassigned.
            if (inputData == null || diversifyData == null || -1 == keyIndex) {
                Log.e(TAG, "GetDiversifiedEncryptDataAction,parameter is error");
                return;
            }

            mRet = ServiceAction.getInstance()
                                .getEngine()
                                .getPinPad()
                                .getDiversifiedEncryptData(keyIndex, inputData, diversifyData);

        } catch (RemoteException e) {
            Log.e(TAG, "GetDiversifiedEncryptDataAction with remote exception", e);
            throw new CallServiceException();
        }
    }

}
