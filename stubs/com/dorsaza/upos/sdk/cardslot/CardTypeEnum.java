// Stand-in for the LANDI terminal SDK's card types (not served by any registry): a member card is
// an M1 (Mifare) card.
package com.dorsaza.upos.sdk.cardslot;

public enum CardTypeEnum {
    M1CARD
}
