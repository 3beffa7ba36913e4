/*
 * Response holder whose strings mostly default to empty, with IsMaster at "0" and ServerTime at 0.
 * Current, Print, PrintSet and Pos are created up front, so they can be read without null checks.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.LoginCurrent;
import app.pelvivex.http.entity.LoginPrint;
import app.pelvivex.http.entity.Pos;

import java.util.ArrayList;
import java.util.List;

public class DeviceLoginResult {
    public String err = "";
    public String msg = "";

    public String Token = "";
    public String IsMaster = "0";  //0 or 1
    public String Type = "";    //0 or 1
    public int ServerTime = 0;

    public String R_ID = "";
    public String RoomName = "";
    public String MT_ID = "";
    public String State = "";  //IFree = 0;IForehead = 1;IScan = 2;ICheckin = 3;ISettle = 4;ILocked = 9;

    public String R_RowVer = "";
    public String MT_RowVer = "";

    /**
     * These three fields have no initializer, so unlike the rest they are null unless they are
     * assigned.
     */
    public String PrinterType;
    public String PrinterIP;
    public String DataMode;

    public LoginCurrent Current = new LoginCurrent();
    public LoginPrint Print = new LoginPrint();
    /**
     * PrintSet holds the same LoginPrint type as Print and starts as an empty list.
     */
    public List<LoginPrint> PrintSet = new ArrayList<>();
    public Pos Pos = new Pos();
    public String NeedLocate = "";
}
