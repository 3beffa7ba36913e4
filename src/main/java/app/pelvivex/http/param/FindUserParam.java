/*
 * Request holder of three public strings with no defaults.
 */
package app.pelvivex.http.param;

public class FindUserParam {
    public String No;
    public String Mobile;
    public String VCM_ID;
}
