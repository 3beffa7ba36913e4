// Stand-in for the LANDI terminal SDK's read-card report (not served by any registry): the kind of
// card read and its number (for an M1 card, its UID in hex).
package com.dorsaza.upos.sdk.cardslot;

public class CardInfoEntity {

    private final CardTypeEnum acturalEnterType;
    private final String cardNo;

    CardInfoEntity(CardTypeEnum acturalEnterType, String cardNo) {
        this.acturalEnterType = acturalEnterType;
        this.cardNo = cardNo;
    }

    public CardTypeEnum getActuralEnterType() {
        return acturalEnterType;
    }

    public String getCardNo() {
        return cardNo;
    }
}
