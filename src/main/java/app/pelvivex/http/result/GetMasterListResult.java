/*
 * Response carrying a list of MasterItem entries plus err and msg, with the list empty by default.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.MasterItem;

import java.util.ArrayList;
import java.util.List;

public class GetMasterListResult {
    public String err = "";
    public String msg = "";

    public List<MasterItem> data = new ArrayList<>();
}
