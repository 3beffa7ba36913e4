/*
 * Category ID and name; InputFoodActivity requests hot items when FT_ID is "0".
 */
package app.pelvivex.http.entity;

public class FoodType {
    public String FT_ID = "";
    public String FT_Name = "";
}
