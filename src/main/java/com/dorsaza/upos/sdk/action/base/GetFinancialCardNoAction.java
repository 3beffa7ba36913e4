/*
 * Starts a financial card number request on the service engine, passing the caller's params and a
 * Binder stub that relays the result to the caller's listener. The engine's immediate return value
 * goes into mRet, and the card result arrives later through onFinancialCardNoResult. Remote
 * failures become CallServiceException.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.system.OnFinancialCardNoListener;

public class GetFinancialCardNoAction extends Action {

    private static final String TAG = "GetFinancialCardNoAction";

    private OnFinancialCardNoListener listener;
    private Bundle params;

    public GetFinancialCardNoAction(OnFinancialCardNoListener listener, Bundle params) {
        super();

        this.params = params;
        this.listener = listener;
    }

    @Override
    public void execute(String type) throws CallServiceException {
        // The caller's listener is wrapped in a local Stub so the engine gets a Binder object it
        // can call back across processes.
        OnCardNoListenerImpl cl = new OnCardNoListenerImpl(listener);
        try {
            mRet = ServiceAction.getInstance().getEngine().getFinancialCardNo(cl, params);
            Log.e(TAG, "GetFinancialCardNoAction end");
        } catch (RemoteException e) {
            Log.e(TAG, "getdevinfo with remote exception", e);
            throw new CallServiceException();
        }
    }

    private class OnCardNoListenerImpl extends OnFinancialCardNoListener.Stub {

        private OnFinancialCardNoListener listener = null;

        public OnCardNoListenerImpl(OnFinancialCardNoListener listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onFinancialCardNoResult(int code, Bundle result) throws RemoteException {
            // With no caller listener, the result is dropped silently.
            if (listener != null) {
                listener.onFinancialCardNoResult(code, result);
            }
        }
    }
}
