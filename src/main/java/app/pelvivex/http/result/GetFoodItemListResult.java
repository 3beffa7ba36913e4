/*
 * InputFoodActivity.selectFoodType treats a non-empty msg as failure; otherwise it caches each
 * PrintRequire entry in PubVariable maps by CPYQ_ID and lists data after a category row.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.Food;
import app.pelvivex.http.entity.SystemPrintRequireItem;

import java.util.ArrayList;
import java.util.List;

// 点单菜品列表；PrintRequire 为这些菜品所用的口味组（按 CPYQ_ID）
public class GetFoodItemListResult {
    public String err = "";
    public String msg = "";

    public List<Food> data = new ArrayList<>();
    public List<SystemPrintRequireItem> PrintRequire = new ArrayList<>();
}
