// Stand-in for the LANDI terminal SDK's card slot manager (not served by any registry). readCard
// waits for a card with no time limit; presentCard (holding a member card to the terminal's RF
// slot) answers the waiting read once, through onCardInfo on the reader's own thread, as the
// terminal does. stopRead drops the waiting read.
package com.dorsaza.upos.sdk.cardslot;

import android.os.Bundle;

import com.dorsaza.upos.sdk.exception.CallServiceException;
import com.dorsaza.upos.sdk.exception.SdkException;

import java.util.Map;
import java.util.Set;

public class CardSlotManager {

    // 等待刷卡的读卡（终端只有一个读卡器）
    private static OnCardInfoListener pending;

    // 各卡槽的读卡选项（只对磁条卡有用，这里没有磁条卡）
    public void setConfig(Map<CardSlotTypeEnum, Bundle> options) throws SdkException, CallServiceException {
    }

    public void readCard(Set<CardSlotTypeEnum> slotTypes, Set<CardTypeEnum> cardTypes, int timeout, OnCardInfoListener listener, Bundle options) throws SdkException, CallServiceException {
        synchronized (CardSlotManager.class) {
            pending = listener;
        }
    }

    public void stopRead() throws SdkException, CallServiceException {
        synchronized (CardSlotManager.class) {
            pending = null;
        }
    }

    /**
     * A member (M1) card whose number is {@code cardNo} (its UID in hex, as the reader reports it)
     * is held to the RF slot. Answers the waiting read and returns once it is answered; false when
     * no read was waiting.
     */
    public static boolean presentCard(final String cardNo) {
        final OnCardInfoListener listener;
        synchronized (CardSlotManager.class) {
            listener = pending;
            pending = null;
        }
        if (listener == null) {
            return false;
        }
        listener.onCardInfo(0, new CardInfoEntity(CardTypeEnum.M1CARD, cardNo));
        return true;
    }
}
