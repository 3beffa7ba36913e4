/*
 * List of FoodMenu entries with err and msg; data starts as an empty list.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.FoodMenu;

import java.util.ArrayList;
import java.util.List;

public class GetFoodMenuResult {
    public String err = "";
    public String msg = "";

    public List<FoodMenu> data = new ArrayList<>();
}
