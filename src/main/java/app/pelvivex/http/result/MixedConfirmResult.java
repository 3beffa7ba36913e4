/*
 * Response holder of seven strings, all empty by default, with SettleID and SettleID2 alongside
 * MT_ID, VCD_ID and VCM_ID.
 */
package app.pelvivex.http.result;

public class MixedConfirmResult {
    public String err = "";
    public String msg = "";
    public String SettleID = "";
    public String SettleID2 = "";
    public String MT_ID = "";
    public String VCD_ID = "";
    public String VCM_ID = "";
}
