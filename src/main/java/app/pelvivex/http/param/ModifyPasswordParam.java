/*
 * Pair of strings OLD and NEW, both empty by default until set.
 */
package app.pelvivex.http.param;

public class ModifyPasswordParam {
    public String OLD = "";
    public String NEW = "";
}
