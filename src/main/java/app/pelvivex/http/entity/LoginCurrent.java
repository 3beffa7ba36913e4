/*
 * Holds the Name, ID, Mode, Logo and CS_VerType strings, a UISet, and a Fun map from feature code
 * to an allow value. All of them are non-null at the start.
 */
package app.pelvivex.http.entity;

import java.util.HashMap;

public class LoginCurrent {
    public String Name = "";
    public String ID = "";
    public String Mode = "";
    public String Logo = "";
    public String CS_VerType = "";//版本控制
    public UISet UI = new UISet();
    public HashMap<String, String> Fun = new HashMap<>();//功能配置 功能编码：是否允许
}
