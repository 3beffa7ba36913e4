/*
 * Holds the single process-wide connection to the device service: init builds the instance,
 * execute("login") binds, execute("logout") unbinds, and other actions reach the remote engine
 * through getInstance().getEngine(). Login moves state from LOGINING to LOGINED or LOGOUTED, and
 * logout moves it from LOGOUTING to LOGOUTED. Binding and binder-death callbacks go to helper
 * objects that receive this instance. Logout and setBinderDiedListener need engine to be set
 * already.
 */
package com.dorsaza.upos.sdk.action.base;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.system.OnServiceStatusListener;
import com.dorsaza.upos.uapi.device.reader.icc.IccCardReader;
import com.dorsaza.upos.uapi.engine.DeathRecipientListener;
import com.dorsaza.upos.uapi.engine.DeviceServiceEngine;

public class ServiceAction extends Action {

    private static final String TAG = "MainAction";

    private Context context;

    OnServiceStatusListener statusListener;

    /**
     * When true, logout calls engine.logout() first. It is reset to true after each logout, so a
     * false value from init applies to one logout only.
     */
    boolean autoLogout = true;
    String secret;

    /**
     * Replaced by each init call and set to null by a logout that unbinds. After that, getInstance
     * returns null until init runs again.
     */
    private static ServiceAction instance = null;

    DeviceServiceEngine engine;

    IBinder.DeathRecipient deathRecipient = new DeathRecipientImpl(this);

    /**
     * 标记service连接是否绑定
     */
    private boolean bound = false;

    ServiceState state;

    Bundle extras;

    /**
     * uservice绑定的Action Intent字符串
     */
    private static final String SERVICE_ACTION = "com.dorsaza.upos.uservice";

    private ServiceConnection serviceConnection = new ServiceConnectionImpl(this);

    private IccCardReader iccCardReader;

    public static ServiceAction getInstance() {
        return instance;
    }

    public static void init(Context context, Bundle extras, String secret, OnServiceStatusListener listener) {
        instance = new ServiceAction(context, extras, secret, listener);
    }

    public static void init(Context context, Bundle extras, String secret, OnServiceStatusListener listener, boolean autoLogout) {
        instance = new ServiceAction(context, extras, secret, listener, autoLogout);
    }

    private ServiceAction(Context context, Bundle extras, String secret, OnServiceStatusListener listener) {
        this.extras = extras;
        this.secret = secret;
        this.statusListener = listener;
        this.context = context;
    }

    private ServiceAction(Context context, Bundle extras, String secret, OnServiceStatusListener listener, boolean autoLogout) {
        this.extras = extras;
        this.secret = secret;
        this.context = context;
        this.statusListener = listener;
        this.autoLogout = autoLogout;
    }

    @Override
    public void execute(String type) {
        // Unknown type strings do nothing, and type must not be null because equals is called on
        // it.
        if (type.equals("login")) {
            login();
        } else if (type.equals("logout")) {
            logout();
        } else if (type.equals("setBinderDiedListener")) {
            try {
                // Registers deathRecipient to be notified if the engine's remote process dies.
                engine.asBinder().linkToDeath(deathRecipient, 0);
            } catch (RemoteException e) {
                Log.e(TAG, "linkToDeath with remote exception", e);
            }
        }
    }

    private void login() {
        state = ServiceState.LOGINING;
        Intent intent = new Intent(SERVICE_ACTION);
        intent.putExtra("device", 1);
        intent.setPackage("com.dorsaza.upos.uapi");

        bound = context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        // On failure the listener gets status 1. On success the state becomes LOGINED as soon as
        // bindService returns true.
        if (!bound) {
            state = ServiceState.LOGOUTED;
            statusListener.onStatus(1);
        } else {
            state = ServiceState.LOGINED;
        }
    }

    private void logout() {
        state = ServiceState.LOGOUTING;
        try {
            if (autoLogout) {
                engine.logout();
            }
            state = ServiceState.LOGOUTED;
            // Unbinding happens only if login bound the service. The connection and singleton are
            // then dropped, so init must run again before another login.
            if (bound) {
                context.getApplicationContext().unbindService(serviceConnection);
                bound = false;
                serviceConnection = null;
                instance = null;
            }
        } catch (RemoteException e) {
            // If engine.logout() throws, the state change and unbinding are skipped and only a log
            // entry is written.
            Log.e(TAG, "logout with remote exception", e);
        }
        autoLogout = true;
    }

    public DeviceServiceEngine getEngine() {
        return engine;
    }

    public ServiceState getState() {
        return this.state;
    }

    public void setIccCardReader(IccCardReader iccCardReader) {
        // A null reader is ignored, so a reader once set cannot be cleared through this setter.
        if (iccCardReader == null) {

            return;
        }

        this.iccCardReader = iccCardReader;
    }

    public IccCardReader getIccCardReader() {
        return iccCardReader;
    }

    /**
     * 进程死掉时的回调监听
     */
    DeathRecipientListener deathRecipientListener;

    public void setDeathRecipientListener(DeathRecipientListener deathRecipientListener) {
        this.deathRecipientListener = deathRecipientListener;
    }
}
