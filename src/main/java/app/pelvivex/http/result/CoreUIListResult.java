/*
 * Response holder with empty err and msg and a UISet list that starts empty rather than null.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.UISet;

import java.util.ArrayList;
import java.util.List;

public class CoreUIListResult {
    public String err = "";
    public String msg = "";
    public List<UISet> data = new ArrayList<>();
}
