/*
 * Four string fields, each starting as an empty string rather than null.
 */
package app.pelvivex.http.entity;

/**
 * Query part of OauthMiniQRParam.
 */
public class OauthMiniQRQuery {
    public String Topic = "";
    public String Mac = "";
    public String IP = "";
    public String Flag = "";
}
