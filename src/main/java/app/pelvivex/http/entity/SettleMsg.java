/*
 * Carries only a settlement row version, starting null.
 */
package app.pelvivex.http.entity;

public class SettleMsg {
    public String RowVer;              //行版本号
}
