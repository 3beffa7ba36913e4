/*
 * Response holder with a string-to-string Rights map and a ClerkZW, both created empty with the
 * instance.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.ClerkZW;

import java.util.HashMap;

public class GetClerkRightsResult {
    public String err = "";
    public String msg = "";
    public HashMap<String, String> Rights = new HashMap<>();
    public ClerkZW ZW = new ClerkZW();
}
