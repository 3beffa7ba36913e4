package app.pelvivex.http.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One food category with its foods.
 */
public class FoodListViewItem {
    public FoodType type = new FoodType();
    public List<Food> foods = new ArrayList<>();
}
