// Stand-in for the Sunmi terminal's constants (not served by any registry): the card type asked
// for when checking for a member card.
package com.sunmi.pay.hardware.aidl;

public class AidlConstants {

    public enum CardType {
        MIFARE(1);

        private final int value;

        CardType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
