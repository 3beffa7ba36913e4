/*
 * Carries a status code and a message plus three AuthStatu objects.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.AuthStatu;

public class SystemTuanGouAuthResult {
    public SystemTuanGouAuthResult(){
        this.err = "";
        this.msg = "";
        // The constructor creates each AuthStatu, so none of the three fields starts null.
        this.PAY_MT = new AuthStatu();
        this.PAY_DY = new AuthStatu();
        this.PAY_TG = new AuthStatu();
    }

    public String err; //信息代码  0 成功 <0 失败
    public String msg;  //信息
    public AuthStatu PAY_MT;
    public AuthStatu PAY_DY;
    public AuthStatu PAY_TG;
}
