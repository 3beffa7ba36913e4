// Stand-in for the LANDI (usdk) terminal service's RF search listener (not served by any
// registry): the card was activated, with its activation data, or the search failed.
package com.usdk.apiservice.aidl.rfreader;

import android.os.RemoteException;

public interface OnPassAndActiveListener {

    void onFail(int reason) throws RemoteException;

    void onActivate(byte[] responseData) throws RemoteException;

    abstract class Stub implements OnPassAndActiveListener {
    }
}
