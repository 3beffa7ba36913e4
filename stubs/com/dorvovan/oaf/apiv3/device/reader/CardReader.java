// Stand-in for the XGD terminal SDK's card reader (not served by any registry). searchCard waits
// for a card with no time limit until stopSearch; presentCard (holding a member card to the
// terminal's RF slot) answers the waiting search once, through onCardInfo on the reader's own
// thread, as the terminal does. getRfCardInfo then gives that card's UID.
package com.dorvovan.oaf.apiv3.device.reader;

import java.util.HashSet;

public class CardReader {

    // 等待刷卡的寻卡（终端只有一个读卡器）
    private static CardReader searching;
    private static OnCardInfoListener pending;

    // 最近一张射频卡的 UID
    private byte[] rfUid;

    public void searchCard(HashSet<CardSlotTypeEnum> slotTypes, int timeout, OnCardInfoListener listener) {
        synchronized (CardReader.class) {
            searching = this;
            pending = listener;
        }
    }

    // 停止寻卡：等待中的寻卡不再应答
    public void stopSearch() {
        synchronized (CardReader.class) {
            if (searching == this) {
                searching = null;
                pending = null;
            }
        }
    }

    public int getRfCardInfo(TypeAInfoEntity typeAInfoEntity) {
        typeAInfoEntity.uid = rfUid;
        return 0;
    }

    /**
     * A member card whose UID is {@code uidHex} is held to the RF slot. Answers the waiting search
     * and returns once it is answered; false when no search was waiting.
     */
    public static boolean presentCard(String uidHex) {
        final CardReader reader;
        final OnCardInfoListener listener;
        synchronized (CardReader.class) {
            reader = searching;
            listener = pending;
            searching = null;
            pending = null;
        }
        if (listener == null) {
            return false;
        }
        byte[] uid = new byte[uidHex.length() / 2];
        for (int i = 0; i < uid.length; i++) {
            uid[i] = (byte) Integer.parseInt(uidHex.substring(i * 2, i * 2 + 2), 16);
        }
        reader.rfUid = uid;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onCardInfo(0, new CardInfoEntity(CardSlotTypeEnum.RF, "M1"));
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return true;
    }
}
