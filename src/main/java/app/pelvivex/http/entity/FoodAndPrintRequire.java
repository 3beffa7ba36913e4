/*
 * Pairs a food id FD_ID with a CPYQ_Name that defaults to empty.
 */
package app.pelvivex.http.entity;

public class FoodAndPrintRequire {
    public String FD_ID;
    public String CPYQ_Name = "";
}
