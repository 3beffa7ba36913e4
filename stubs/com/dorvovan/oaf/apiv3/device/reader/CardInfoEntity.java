// Stand-in for the XGD terminal SDK's found-card report (not served by any registry): the slot
// the card is in and, for an RF card, its type.
package com.dorvovan.oaf.apiv3.device.reader;

public class CardInfoEntity {

    private final CardSlotTypeEnum cardExistslot;
    private final String rfCardType;

    CardInfoEntity(CardSlotTypeEnum cardExistslot, String rfCardType) {
        this.cardExistslot = cardExistslot;
        this.rfCardType = rfCardType;
    }

    public CardSlotTypeEnum getCardExistslot() {
        return cardExistslot;
    }

    public String getRfCardType() {
        return rfCardType;
    }
}
