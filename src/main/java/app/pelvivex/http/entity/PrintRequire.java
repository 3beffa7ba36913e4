package app.pelvivex.http.entity;

/**
 * One taste option (产品要求); selected is only used on screen.
 */
public class PrintRequire {
    public String CPYQ_Name = "";
    public boolean selected = false;
}
