/*
 * Wraps the row list so the JSON output has a top-level spos array.
 */
package app.pelvivex.utils;

import java.util.ArrayList;
import java.util.List;

public class SposData {
    public List<SposBean> spos = new ArrayList<SposBean>();
}
