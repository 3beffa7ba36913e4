/*
 * Response holder with empty err, msg, M_ID and Name and a VipInfo list that starts empty.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.VipInfo;

import java.util.ArrayList;
import java.util.List;

public class FindUserResult {
    public String err = "";
    public String msg = "";
    public String M_ID = "";
    public String Name = "";
    public List<VipInfo> VIP = new ArrayList<>();
}
