// Stand-in for the LANDI terminal SDK's system manager (not served by any registry). Logging in
// to the terminal's device service answers status 0 (logged in) on the main thread, as a bound
// service does; logging out before that drops the answer.
package com.dorsaza.upos.sdk.system;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.dorsaza.upos.sdk.exception.SdkException;

public class BaseSystemManager {

    private static final BaseSystemManager instance = new BaseSystemManager();

    private Handler handler;
    private Runnable loginAnswer;

    public static BaseSystemManager getInstance() {
        return instance;
    }

    public void deviceServiceLogin(Context context, Bundle bundle, String businessId, final OnServiceStatusListener listener) throws SdkException {
        handler = new Handler(Looper.getMainLooper());
        loginAnswer = new Runnable() {
            @Override
            public void run() {
                listener.onStatus(0);
            }
        };
        handler.post(loginAnswer);
    }

    public void deviceServiceLogout() throws SdkException {
        if (handler != null) {
            handler.removeCallbacks(loginAnswer);
        }
    }
}
