/*
 * Wraps a list of Folio rows in child; the list starts empty rather than null.
 */
package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

public class BillMsg {
    public List<Folio> child = new ArrayList<>();
}
