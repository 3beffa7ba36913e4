/*
 * One text pair, both empty by default, used as a line of the infoAry summary lists.
 */
package app.pelvivex.http.entity;

public class LabelValue {
    public String label = "";
    public String value = "";
}
