/*
 * Five colour strings, each empty by default, so an unset colour reads as an empty string rather
 * than null.
 */
package app.pelvivex.http.entity;

/**
 * Theme colours, parsed from UISet.UIS_PAD_Set.
 */
public class RootColor {
    public String mainColor = "";
    public String subColor = "";
    public String otherColor = "";
    public String themeColor = "";
    public String themeGradientColor = "";
}
