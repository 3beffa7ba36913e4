/*
 * Response holder whose five strings all default to empty.
 */
package app.pelvivex.http.result;

public class DecodeQrResult {
    public String err = "";
    public String msg = "";

    public String CS_ID = "";
    public String VCM_ID = "";
    public String M_ID = "";
}
