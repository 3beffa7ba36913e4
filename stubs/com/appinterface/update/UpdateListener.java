// Stand-in for the POS terminal app market's update SDK listener (com.appinterface.update, not
// served by any registry): callers override these and call super.
package com.appinterface.update;

public class UpdateListener {

    public void onStateChanged(int state) {
    }

    public void onProgress(int progress) {
    }

    public void onCheckUpdateResult(int retCode, AppJson result) {
    }
}
