/*
 * Response holder with empty err and msg and a TuanGouResultItem list that starts empty.
 */
package app.pelvivex.http.result;

import java.util.ArrayList;
import java.util.List;

public class CheckTuanGouResult {
    public String err = "";
    public String msg = "";
    public List<TuanGouResultItem> data = new ArrayList<>();
}
