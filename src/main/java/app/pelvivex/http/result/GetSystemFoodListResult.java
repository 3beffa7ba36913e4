/*
 * Response holding a list of Food entries with err and msg; the list starts empty.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.Food;

import java.util.ArrayList;
import java.util.List;

public class GetSystemFoodListResult {
    public String err = "";
    public String msg = "";

    public List<Food> data = new ArrayList<>();
}
