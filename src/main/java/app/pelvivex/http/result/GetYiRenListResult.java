/*
 * Response holder with empty err and msg and a Clerk list that starts empty.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.Clerk;

import java.util.ArrayList;
import java.util.List;

public class GetYiRenListResult {
    public String err = "";
    public String msg = "";
    public List<Clerk> data = new ArrayList<>();
}
