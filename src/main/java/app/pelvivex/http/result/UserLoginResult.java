/*
 * Response with a Name string and a LoginCurrent object created up front, plus err and msg.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.LoginCurrent;

public class UserLoginResult {
    public String err = "";
    public String msg = "";

    public String Name = "";
    public LoginCurrent Current = new LoginCurrent();
}
