/*
 * InputFoodActivity copies data into a cart row's allPackItemList and then rebuilds its pack,
 * unless msg is non-empty.
 */
package app.pelvivex.http.result;

import app.pelvivex.http.entity.PackItem;

import java.util.ArrayList;
import java.util.List;

// 套餐的组成：外层每项是套餐的一个位置，内层是该位置可互换的备选（第一个为默认）
public class GetFoodPackItemResult {
    public String err = "";
    public String msg = "";

    public List<List<PackItem>> data = new ArrayList<>();
}
