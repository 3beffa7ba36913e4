/*
 * Response holder with empty err and msg and a SysParaItem list that starts empty.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.SysParaItem;

import java.util.ArrayList;
import java.util.List;

public class GetSysParaResult {
    public String err = "";
    public String msg = "";
    public List<SysParaItem> data = new ArrayList<>();
}
