// Stand-in for the LANDI terminal SDK's card read listener (not served by any registry): retCode 0
// with the card read, any other code for a failed read.
package com.dorsaza.upos.sdk.cardslot;

public interface OnCardInfoListener {

    void onCardInfo(int retCode, CardInfoEntity cardInfo);
}
