/*
 * InputFoodActivity shows data as the category list and selects the first category when any
 * arrive.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.FoodType;

import java.util.ArrayList;
import java.util.List;

// 点单菜品分类列表
public class GetFoodTypeListResult {
    public String err = "";
    public String msg = "";

    public List<FoodType> data = new ArrayList<>();
}
