package app.pelvivex.http.entity;

/**
 * One clerk attached to a cart line (提成人).
 */
public class CartFlowerClerk {
    public String ClerkID = "";
    public String ClerkName = "";
    public String Amount = "";
}
