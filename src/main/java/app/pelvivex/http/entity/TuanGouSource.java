/*
 * Pairs a group-buy source name with its identifier; both start null.
 */
package app.pelvivex.http.entity;

public class TuanGouSource {
    /**
     * 团购来源名称
     */
    public String Name;
    /**
     * 团购来源标识
     */
    public String Source;
}
