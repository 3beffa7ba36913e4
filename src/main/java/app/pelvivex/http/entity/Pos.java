/*
 * Carries channel, industry and product identifiers; the last two start with fixed defaults rather
 * than empty.
 */
package app.pelvivex.http.entity;

public class Pos {
    public String Channel = "";       //[string]	//渠道
    public String IndustryId = "93481222";   //[string]//行业标识
    public String ProductId = "58858794";     //[string]//产品标识

    public Pos() {
    }
}
