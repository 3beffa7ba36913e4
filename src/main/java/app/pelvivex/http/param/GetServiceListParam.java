/*
 * Request holder with no fields at all.
 */
package app.pelvivex.http.param;

public class GetServiceListParam {
}
