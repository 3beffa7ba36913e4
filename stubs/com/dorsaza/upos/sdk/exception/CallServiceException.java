// Stand-in for the LANDI terminal SDK's error (not served by any registry): the terminal's device
// service could not be called.
package com.dorsaza.upos.sdk.exception;

public class CallServiceException extends Exception {
}
