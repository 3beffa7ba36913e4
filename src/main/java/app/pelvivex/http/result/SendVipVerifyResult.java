/*
 * Carries only a status code and a message, both starting empty.
 */
package app.pelvivex.http.result;

public class SendVipVerifyResult {
    public SendVipVerifyResult(){
        this.err = "";
        this.msg = "";
    }
    public String err; //信息代码  0 成功 <0 失败
    public String msg;  //信息
}
