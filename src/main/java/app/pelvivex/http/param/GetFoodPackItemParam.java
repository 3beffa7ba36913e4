/*
 * Filled by InputFoodActivity.getFoodPackItem with the food's FD_ID and the selected room's R_ID.
 */
package app.pelvivex.http.param;

// 取套餐组成
public class GetFoodPackItemParam {
    public String FD_ID = "";
    public String R_ID = "";
}
