/*
 * A Path string plus a nested OauthMiniQRQuery created up front, so Query starts non-null.
 */
package app.pelvivex.http.param;

import app.pelvivex.http.entity.OauthMiniQRQuery;

public class OauthMiniQRParam {
    public String Path = "";
    public OauthMiniQRQuery Query = new OauthMiniQRQuery();
}
