/*
 * Starts online PIN entry on the pin pad. execute first applies the timeout and allowed PIN
 * lengths from the PinEntity when they are present. It then calls inputOnlinePin with the PAN, the
 * work key's index, the PIN mode as an int and pinPadListener. The class is abstract, and
 * pinPadListener is protected and never assigned here. The listener handed to the pin pad is
 * therefore whatever a subclass has set before execute runs.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.pinpad.OnInputPinListener;
import com.dorsaza.upos.sdk.pinpad.PinEntity;
import com.dorsaza.upos.sdk.pinpad.WorkKeyEntity;
import com.dorsaza.upos.uapi.device.pinpad.OnPinPadInputListener;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

public abstract class GetOnlinePinAction extends Action {

    private static final String TAG = "GetOnlinePinAction";
    /**
     * Fetched again on every execute and kept in a protected field, so subclasses can reach the
     * instance used by the latest entry.
     */
    protected PinPad pinPad;
    protected OnPinPadInputListener pinPadListener;
    private WorkKeyEntity workKey;
    private PinEntity pinEntity;

    public GetOnlinePinAction(WorkKeyEntity workKey, PinEntity pinEntity,
                              OnInputPinListener listener) {
        this.workKey = workKey;
        this.pinEntity = pinEntity;
    }

    @Override
    public void execute(String param) throws CallServiceException {
        try {
            pinPad = ServiceAction.getInstance().getEngine().getPinPad();

            // Timeout is sent only when positive. Zero or a negative value skips setTimeOut for
            // this entry.
            if (0 < pinEntity.getTimeout()) {
                pinPad.setTimeOut(pinEntity.getTimeout());
            }

            // The PIN length scope is optional, and null skips setSupportPinLen.
            if (null != pinEntity.getPinLenScope()) {
                pinPad.setSupportPinLen(pinEntity.getPinLenScope());
            }

            // Runs after the timeout and length settings, so those are applied before entry
            // begins.
            pinPad.inputOnlinePin(pinEntity.getPanData(), workKey.getmKeyIdx(),
            pinEntity.getPinMode().toInt(), pinPadListener);

        } catch (RemoteException e) {
            Log.e(TAG, "inputonlinepin with remote exception", e);
            throw new CallServiceException();
        }
    }
}
