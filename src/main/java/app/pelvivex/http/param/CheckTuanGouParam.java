/*
 * Request holder of four strings plus a Folio list, and the list starts null, not empty.
 */
package app.pelvivex.http.param;

import app.pelvivex.http.entity.Folio;

import java.util.List;

public class CheckTuanGouParam {
    public String Source;
    public String Code;
    public String MT_ID;
    public String Flag;
    public List<Folio> Folio;
}
