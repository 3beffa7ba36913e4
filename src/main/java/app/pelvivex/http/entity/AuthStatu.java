/*
 * Holds one Status string, which is empty until it is set.
 */
package app.pelvivex.http.entity;

public class AuthStatu {
    public String Status = "";
}
