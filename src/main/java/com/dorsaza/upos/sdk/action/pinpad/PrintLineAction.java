/*
 * Shows text on the pin pad through ppDispText, using the stored text and line number. execute
 * never assigns mRet, so success shows only as the absence of CallServiceException.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;

public class PrintLineAction extends Action {

    private static final String TAG = "PrintLineAction";
    private String text;
    /**
     * Passed to the service unchanged, with no range check in this class.
     */
    private int line;

    public PrintLineAction(String text, int line) {
        this.text = text;
        this.line = line;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
                ServiceAction.getInstance().getEngine().getPinPad().ppDispText(text, line);
        } catch (RemoteException e) {
            Log.e(TAG, "ppdisptext with remote exception", e);
            throw new CallServiceException();
        }
    }

}
