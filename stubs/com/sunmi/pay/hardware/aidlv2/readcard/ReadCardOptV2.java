// Stand-in for the Sunmi terminal's card reader (not served by any registry).
package com.sunmi.pay.hardware.aidlv2.readcard;

public class ReadCardOptV2 {
}
