/*
 * Carries only the fixed method name updateTheme and no other data.
 */
package app.pelvivex.http.entity;

public class AndroidCallJs2UpdateTheme {
    public String method = "updateTheme";
}
