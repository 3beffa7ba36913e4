/*
 * Installs an app through the engine's extended call, passing a params bundle and a Binder stub
 * that forwards the install outcome to the caller's OnInstallAppListenerImpl. On a RemoteException
 * the caller is told of failure directly, with result -1 and a null message, before
 * CallServiceException is thrown. The listener therefore hears about remote failures as well as
 * normal results.
 */
package com.dorsaza.upos.sdk.action.base;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.system.OnInstallAppListenerImpl;
import com.dorsaza.upos.uapi.engine.OnInstallAppListener;

public class InstallAppExAction extends Action {
    private static final String TAG = "InstallAppExAction";

    private Bundle params = null;
    private OnInstallAppListenerImpl listener = null;

    public InstallAppExAction(Bundle params, OnInstallAppListenerImpl listener) {
        super();
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void execute(String type) throws CallServiceException {
        try {
            // A new wrapper is built on each execute, so every install request gets its own
            // callback object tied to the listener held at that moment.
            OnInstallAppListenerWrapper lw = new OnInstallAppListenerWrapper(this.listener);
            ServiceAction.getInstance().getEngine().installAppEx(this.params, lw);
        } catch (RemoteException e) {
            Log.e(TAG, "installapp with remote exception", e);
            // The -1 result reaches the listener synchronously on the calling thread, before the
            // exception propagates. This step is skipped when no listener was given.
            if (listener != null) {
                listener.onInstallAppResult(-1, null);
            }
            throw new CallServiceException();
        }
    }

    /**
     * 将服务端的安装结果回调转给调用方的监听
     */
    private class OnInstallAppListenerWrapper extends OnInstallAppListener.Stub {

        private OnInstallAppListenerImpl listener = null;

        public OnInstallAppListenerWrapper(OnInstallAppListenerImpl listener) {
            super();
            this.listener = listener;
        }

        @Override
        public void onInstallAppResult(int result, String message) throws RemoteException {
            if (listener != null) {
                listener.onInstallAppResult(result, message);
            }
        }
    }
}
