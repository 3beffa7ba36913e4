/*
 * Starts text entry on the pinpad in the chosen input mode and relays each key press to the
 * caller's OnInputPinListener. execute wraps that listener in a binder stub, keeps the stub in a
 * field and hands it to the service. The service then calls onSendKey for each key, and the stub
 * forwards the key byte. The final input result is ignored, so key presses are the only output.
 */
package com.dorsaza.upos.sdk.action.pinpad;

import android.os.RemoteException;
import android.util.Log;

import com.dorsaza.upos.sdk.action.Action;
import com.dorsaza.upos.sdk.action.base.ServiceAction;
import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.pinpad.InputModeEnum;
import com.dorsaza.upos.sdk.pinpad.OnInputPinListener;
import com.dorsaza.upos.uapi.device.pinpad.OnPinPadInputListener;
import com.dorsaza.upos.uapi.device.pinpad.PinPad;

/**
 * 通过PinPad输入文本，按键通过回调返回
 */
public class GetTextAction extends Action{

    private static final String TAG="GetTextAction";

    private InputModeEnum inputMode;
    private OnInputPinListener inputListener;
    private OnPinPadInputListener pinPadListener;

    public GetTextAction(OnInputPinListener inputListener, InputModeEnum inputMode){
        this.inputListener=inputListener;
        this.inputMode=inputMode;
    }

    @Override
    public void execute(String module) throws CallServiceException {

        try {
            PinPad pinPad= ServiceAction.getInstance().getEngine().getPinPad();

            // Each execute creates a new stub, which replaces the one kept from an earlier call.
            pinPadListener=new OnPinPadInputListenerImpl(inputListener);
            pinPad.inputText(pinPadListener, inputMode.toInt());

        } catch (RemoteException e) {
            Log.e(TAG,"inputtext with remote exception",e);
            throw new CallServiceException();
        }
    }

    /**
     * Forwards to the OnInputPinListener it was built with. That listener must be non-null for
     * onSendKey to work.
     */
    private class OnPinPadInputListenerImpl extends OnPinPadInputListener.Stub{

        private OnInputPinListener inputListener;

        public OnPinPadInputListenerImpl(OnInputPinListener inputListener){
            this.inputListener=inputListener;
        }

        @Override
        public void onInputResult(int mRetCode, byte[] pinBlock) throws RemoteException {
            // 输入结果不处理，只转发按键
        }

        @Override
        public void onSendKey(byte mKey) throws RemoteException {

            inputListener.onInputKey(mKey);
        }
    }
}
