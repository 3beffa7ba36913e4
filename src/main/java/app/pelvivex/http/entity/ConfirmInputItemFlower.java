/*
 * Three string fields defaulting to empty, matching CartFlowerClerk's fields name for name.
 */
package app.pelvivex.http.entity;

public class ConfirmInputItemFlower {
    public String ClerkID = "";
    public String ClerkName = "";
    public String Amount = "";
}
