/*
 * Implements findRFCard and onError as empty methods, so a subclass overrides only the callback it
 * needs.
 */
package app.pelvivex.utils;

import android.os.RemoteException;

import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;

/**
 * 商米检卡回调的空实现，使用处只重写需要的方法
 */
public class CheckCardCallbackV2Wrapper implements CheckCardCallbackV2 {

    @Override
    public void findRFCard(String uuid) throws RemoteException {
    }

    @Override
    public void onError(int code, String message) throws RemoteException {
    }
}
