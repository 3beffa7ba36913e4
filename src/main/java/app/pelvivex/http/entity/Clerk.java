/*
 * Plain data holder of two string fields, both defaulting to empty strings.
 */
package app.pelvivex.http.entity;

public class Clerk {
    public String M_ID = "";
    public String C_YiMing = "";//艺名
}
