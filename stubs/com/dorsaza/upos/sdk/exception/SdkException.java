// Stand-in for the LANDI terminal SDK's error (not served by any registry): the SDK refused a call.
package com.dorsaza.upos.sdk.exception;

public class SdkException extends Exception {
}
