package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One set-menu group as the server sends it. Flag "0" is a fixed item named by FD_Name; other
 * flags are a group named TCFZ_GroupName with its choices in child.
 */
public class PackItem {
    public String Flag = "";
    public String FD_Name = "";
    public String TCFZ_GroupName = "";
    public int TCFZ_Count = 0;
    public List<CartPackDetail> child = new ArrayList<>();
}
