/*
 * Carries a status code, a message and two QR code strings, each starting as an empty string
 * rather than null.
 */
package app.pelvivex.http.result;

public class RewardQrGetResult {
    public RewardQrGetResult(){
        this.err = "";
        this.msg = "";
        this.C_DaShangQR = "";
        this.RewardQR = "";
    }
    public String err; //信息代码  0 成功 <0 失败
    public String msg;  //信息
    public String C_DaShangQR;  //会员微信打赏二维码
    public String RewardQR; //点餐二维码
}
